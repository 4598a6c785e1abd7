/*
 * Test helpers around the example frame. They include a processor factory that first looks up
 * processors registered by tests, and a JUnit rule that starts and stops the frame. There are
 * input builders with a session and a processor whose work is a lambda. A callback records the
 * data and progress it is handed. Tests put suppliers in the static map before a call reaches the
 * factory.
 */
package com.aj.frame;

import com.aj.frame.api.Frame;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.example.Example;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorCallFuture;
import com.aj.frame.processor.ProcessorCallFuture.ProcessorCallFutureState;
import com.aj.frame.processor.ProcessorCallbackEx;
import com.aj.frame.processor.SimpleProcessorAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;

/**
 * 测试用的处理器工厂：示例的处理器之外，加上测试登记的处理器
 */
public class TestFrame extends Example.Factory {
	/**
	 * Entries stay for the life of the JVM unless a test removes them, and a registered id hides
	 * the example's processor with the same id.
	 */
	public static final Map<String, Supplier<Processor>> processors = new HashMap<>();

	@Override
	public Processor createProcessor(String processorId) {
		Supplier<Processor> supplier = processors.get(processorId);
		// Each call builds a new processor from the supplier; unregistered ids fall back to the
		// example factory.
		return supplier != null ? supplier.get() : super.createProcessor(processorId);
	}

	public static Example.Initialization init() {
		return new Example.Initialization(new TestFrame());
	}

	public static void start() {
		Frame.initialize(init());
	}

	/**
	 * 测试类期间初始化框架
	 */
	public static ExternalResource frame(FrameInitialization init) {
		return new ExternalResource() {
			@Override
			protected void before() {
				Frame.initialize(init);
			}

			@Override
			protected void after() {
				Frame.uninitialize();
			}
		};
	}

	public static AJInData in(String target, Object... datas) {
		AJInData indata = new AJInData(target, datas);
		// A fresh AJFrameSessionData, so outputs created from this input carry a session.
		indata.setSessionData(new AJFrameSessionData());
		return indata;
	}

	public interface Body {
		AJOutData run(AJInData indata, SimpleProcessorAbstract.SimpleProcessorCallFuture fut) throws Exception;
	}

	public static class Proc extends SimpleProcessorAbstract {
		private final Body body;

		/**
		 * async goes to SimpleProcessorAbstract unchanged; body does the actual work.
		 */
		public Proc(boolean async, Body body) {
			super(async);
			this.body = body;
		}

		@Override
		protected void executeCancel(SimpleProcessorCallFuture fut) {
		}

		@Override
		protected AJOutData executeCall(AJInData indata, List<Processor> nexts, SimpleProcessorCallFuture fut) {
			try {
				return body.run(indata, fut);
			} catch (Exception e) {
				// Checked exceptions from the body are wrapped, since executeCall cannot throw
				// them.
				throw new RuntimeException(e);
			}
		}

		@Override
		public String[] supportClasses() {
			return anyClesses;
		}

		@Override
		public String[] returnClasses() {
			return anyClesses;
		}

		@Override
		public String explain() {
			return "test";
		}
	}

	/**
	 * Synchronous processor that sleeps delay ms, then answers with code, an empty message and the
	 * given datas; returning(0, 0, "x") answers at once with "x".
	 */
	public static Proc returning(int delay, int code, Object... datas) {
		return new Proc(false, (indata, fut) -> {
			Thread.sleep(delay);
			return indata.createAJOutData(code, "", datas);
		});
	}

	/**
	 * Polls every 2 ms while the future is Executing, then returns code 0; it loops for as long as
	 * the state stays Executing.
	 */
	public static AJOutData untilCanceled(AJInData indata, ProcessorCallFuture fut) throws InterruptedException {
		while (fut.getState() == ProcessorCallFutureState.Executing)
			Thread.sleep(2);
		return indata.createAJOutData(0);
	}

	/**
	 * Vector lists, so callbacks from pool threads can append while the test thread reads.
	 */
	public static class Recorder implements ProcessorCallbackEx {
		public final List<AJOutData> datas = new Vector<>();
		public final List<Integer> progress = new Vector<>();

		@Override
		public void setData(AJOutData outdata, Processor processor) {
			datas.add(outdata);
		}

		@Override
		public void onData(AJInData indata, AJOutData outdata, Processor fromProcessor, ProcessorCallFuture future) {
			datas.add(outdata);
		}

		@Override
		public void onProgressChanged(int progressValue) {
			progress.add(progressValue);
		}

		/**
		 * Future creation is not recorded.
		 */
		@Override
		public void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future) {
		}
	}
}
