/*
 * Runs a sample caller against the frame. main builds a FrameTestBean from up to three
 * command-line arguments and initializes the frame with Initialization wrapping Factory. It then
 * sends the same bean to processor "test" directly and to "remote.test" through a transport proxy,
 * and prints each result. Factory decides which processor answers an id, GsonEncoder turns beans
 * into text for the channel, and Initialization bundles both with a console logger.
 * Frame.initialize must run before any callProcessor, and Frame.uninitialize ends the run after
 * the statistics table is printed.
 */
package com.aj.frame.example;

import com.aj.frame.FrameInitializationAbstract;
import com.aj.frame.api.F;
import com.aj.frame.api.Frame;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.db.jdbc.PoolzationConnectionFactor;
import com.aj.frame.encoder.Encoder;
import com.aj.frame.log.AJLogger;
import com.aj.frame.log.impl.ConsoleLogger;
import com.aj.frame.net.impl.ProcessorProxyChannel;
import com.aj.frame.net.impl.TransportProxyProcessor;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorFactory;
import com.aj.frame.processor.ProcessorFactoryAbstract;
import com.aj.frame.processor.impl.MirrorProcessor;
import com.aj.frame.util.test.beans.FrameTestBean;
import com.aj.frame.util.test.processor.none.FrameTestProcessor;
import com.google.gson.Gson;

/**
 * 调用者示例：初始化框架，在本地和经由传输通道调用框架测试处理器
 */
public class Example {

	/**
	 * 基于gson的编码器
	 */
	public static class GsonEncoder implements Encoder {
		private final Gson gson = new Gson();

		@Override
		public String encode(Object obj) {
			return gson.toJson(obj);
		}

		@Override
		public <T> T decode(String text, Class<T> cls) {
			return gson.fromJson(text, cls);
		}
	}

	/**
	 * test为本地测试处理器，remote.test经由传输通道调用test
	 */
	public static class Factory extends ProcessorFactoryAbstract {
		@Override
		public Processor createProcessor(String processorId) {
			if ("test".equals(processorId))
				return new FrameTestProcessor();
			if ("remote.test".equals(processorId)) {
				// The mirror renames the call to "test", so the proxy behind it delivers the bean
				// to the local FrameTestProcessor over a ProcessorProxyChannel; the lambda hands
				// out a new channel for each request id.
				Processor mirror = new MirrorProcessor().setProcessorId("test");
				mirror.getNexts().add(new TransportProxyProcessor().setTransportChannelFactory(id -> new ProcessorProxyChannel()));
				return mirror;
			}
			return null;
		}
	}

	public static class Initialization extends FrameInitializationAbstract {
		public Initialization(ProcessorFactory factory) {
			setAppName("example");
			setProcessorFactory(factory);
			setEncoder(new GsonEncoder());
		}

		@Override
		public AJLogger getLogger() {
			return new ConsoleLogger();
		}

		@Override
		public PoolzationConnectionFactor getConnectionFactory() {
			// Returning null gives the example no database connection pool.
			return null;
		}
	}

	public static void main(String[] args) {
		FrameTestBean bean = new FrameTestBean();
		// Missing arguments fall back to key k1, 3 returned beans and 300 bytes; a non-numeric
		// second or third argument makes parseInt throw before the frame starts.
		bean.setKey(args.length > 0 ? args[0] : "k1");
		bean.setReturnBeanNumber(args.length > 1 ? Integer.parseInt(args[1]) : 3);
		bean.setReturnByteNumber(args.length > 2 ? Integer.parseInt(args[2]) : 300);
		Frame.initialize(new Initialization(new Factory()));
		for (String processorId : new String[] { "test", "remote.test" }) {
			AJInData indata = new AJInData(processorId, bean);
			indata.setSessionData(new AJFrameSessionData());
			// Blocks up to 30000 ms for the result; because both ids get the same bean, the two
			// printed lines can be compared directly.
			AJOutData outdata = F.processorFactory().callProcessor(indata, null).waitResult(30000);
			System.out.println(processorId + ": " + outdata.getCode() + " " + outdata.getMessage());
			for (FrameTestBean b : outdata.getDatas(FrameTestBean.class))
				System.out.println("  " + b.getKey() + " " + b.getInfo() + " " + b.getReturnByteNumber() + " bytes");
		}
		System.out.println(F.runtimeStatisticsTable());
		Frame.uninitialize();
	}
}
