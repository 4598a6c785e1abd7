/*
 * Serves as a built-in test processor that answers calls with FrameTestBean objects. Each call
 * checks the configured keys and reads the first FrameTestBean it is given. It replies with a
 * configurable number of beans carrying the caller's key, the framework version and an optional
 * byte payload. Before returning it waits out whatever remains of the requested sleep time, ending
 * early on cancellation. In partial test mode it also sends a partial result at the start and end
 * of processing. createProcessorCallFuture hands each call to a new FrameTestProcessorCallFuture,
 * which reads keys from the enclosing processor.
 */
package com.aj.frame.util.test.processor.none;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorAbstract;
import com.aj.frame.processor.ProcessorCallback;
import com.aj.frame.util.test.beans.FrameTestBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 框架内置测试处理器，适用于测试框架处理器调用
 * 机制是否正常、反应效率等基本测试，并向返回AJOutData对象的接收
 * 接口反馈框架版本信息。
 * 
 */
public class FrameTestProcessor extends ProcessorAbstract{

	/**
	 * 框架内置测试处理器可以运行的密钥keys配置，多个密钥之间以英文逗号分隔。
	 * 若配置为*表示不进行密钥验证。
	 */
	private String keys = "*";
	
	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	/**
	 * 内部处理测试期
	 */
	protected class FrameTestProcessorCallFuture extends ProcessorCallFutureAbstract{

		/**
		 * 运行标志，取消时置为false以提前结束等待
		 */
		private volatile boolean running = true;

		public FrameTestProcessorCallFuture(AJInData indata,
				ProcessorCallback callback) {
			super(indata, callback);
		}

		@Override
		protected void executeCancel() {
			// Cancelling only stops the wait loop in executeCall; the output already built is
			// still returned.
			running = false;
		}

		@Override
		protected AJOutData executeCall(AJInData inData, List<Processor> nexts) {
			// A null or empty key list rejects every call with a security error.
			if(keys==null || keys.length()<1){
				return inData.createAJOutData(E.Proc.Security);
			}
			
			AJOutData outdata = null;
			List<FrameTestBean> beans = indata.getDatas(FrameTestBean.class);
			if (beans == null || beans.size() < 1) {
				outdata = indata.createAJOutData(E.Proc.InvalidBeans);
			} else {
				long time = System.currentTimeMillis();
				FrameTestBean inbean = beans.get(0);
				// "*" skips the check; otherwise the list is split on commas and compared exactly,
				// without trimming, so "a, b" accepts "a" and " b" but not "b".
				if (keys.equals("*") == false) {
					String[] keysStrs = keys.split(",");
					boolean found = false;
					for (String key : keysStrs) {
						if (key.equals(inbean.getKey())) {
							found = true;
							break;
						}
					}
					if (found == false) {
						return inData
								.createAJOutData(E.Proc.Security);
					}
				}
				// This partial result is sent before any output bean is built.
				if (inbean.isPartialTestMode()) {
					returnPartial(indata.createAJOutData(E.Partial, "服务端已经收到AJInData对象"));
				}
				outdata = indata.createAJOutData(E.Ok);
				// Pattern block holding the bytes 0 to 255, repeated to build generated payloads.
				byte[] block = new byte[256];
				for (int i = 0; i < block.length; i++) {
					block[i] = (byte) i;
				}
				for (int i = 0; i < inbean.getReturnBeanNumber(); i++) {
					FrameTestBean outbean = new FrameTestBean();
					outbean.setKey(inbean.getKey());
					outbean.setInfo(F.getFrameVersion());
					if (inbean.getReturnByteNumber() > 0) {
						// Input bytes are echoed only when their length equals the requested
						// count; otherwise a pattern payload of that count is generated.
						if (inbean.getBytes() == null
								|| inbean.getBytes().length != inbean
										.getReturnByteNumber()) {
							try {
								ByteArrayOutputStream buf = new ByteArrayOutputStream();
								// Example: a request for 600 bytes gives two full blocks (512
								// bytes) followed by bytes 0 to 87, 600 in total.
								for (int j = 0; j < inbean
										.getReturnByteNumber() / block.length; j++) {
									buf.write(block);
								}
								buf.write(block, 0, inbean
										.getReturnByteNumber() % block.length);
								outbean.setBytes(buf.toByteArray());
								outbean.setReturnByteNumber(outbean.getBytes().length);
							} catch (IOException e) {
								return indata
										.createAJOutData(E.Sys.Unknown);
							}
						} else {
							outbean.setBytes(inbean.getBytes());
							outbean.setReturnByteNumber(outbean.getBytes().length);
						}
					}	
					outdata.putData(outbean);
				}
				try {
					// The sleep time counts from when processing began, so with sleepTime 100 and
					// 30 ms already spent the loop waits about 70 ms more, polling every
					// millisecond so a cancel can end it early.
					time = inbean.getSleepTime() - (System.currentTimeMillis() - time);
					if(time>0){
						time = System.currentTimeMillis() + time;
						for(;running && System.currentTimeMillis()<time;){
							Thread.sleep(1);
						}
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the output built so far is still returned.
					Thread.currentThread().interrupt();
				}
				if (inbean.isPartialTestMode()) {
					returnPartial(indata.createAJOutData(E.Partial,
							"服务端处理完成随后即将返回AJOutData对象"));
				}
			}
			return outdata;
		}
	}

	public FrameTestProcessor(boolean async) {
		super(async);
	}

	public FrameTestProcessor() {
		super();
	}

	/**
	 * 测试框架处理器支持FrameTestBean的输入，用以控制测试内容
	 */
	private static final String[] beanName = { FrameTestBean.class.getName() };

	/**
	 * 测试框架处理器支持FrameTestBean的输入，用以控制测试内容
	 */
	@Override
	public String[] supportClasses() {
		// The same shared array names both the accepted input class and the returned class.
		return beanName;
	}

	/**
	 * 测试框架处理器返回FrameTestBean
	 */
	@Override
	public String[] returnClasses() {
		return beanName;
	}

	/**
	 * 配置说明
	 */
	@Override
	public String explain() {
		return "框架内部测试处理器，适用于测试框架处理器调用机制是否正常、反应效率等基本测试。";
	}

	/**
	 * 内部创建ProcessorCallFutureAbstract具体对象实现方法（实现过程 必须是非堵塞、轻巧）
	 * 
	 * @param indata
	 *            调用的输入数据
	 * @param callback
	 *            回调接口
	 * @return 调用期结果
	 */
	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(
			AJInData indata, ProcessorCallback callback) {
		return new FrameTestProcessorCallFuture(indata, callback);
	}
}
