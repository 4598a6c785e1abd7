package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;

/**
 * 扩展单次调用回调类,主要提供实时的完成进度通知功能等
 */
public interface ProcessorCallbackEx extends ProcessorCallback {
	
	/**
	 * 当某一次Processor.call(indata, this)的执行结束后调用,不标识整个事务彻底结束
	 */
	void onData(AJInData indata, AJOutData outdata, Processor fromProcessor, ProcessorCallFuture future);
	
	/**
	 * 当call方法执行,progressValue发生变化时
	 * @param progressValue 整数0-10000
	 */
	void onProgressChanged(int progressValue);
	
	/**
	 * 当Processor.call(indata, this)方法创建ProcessorCallFuture对象后调用
	 */
	void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future);
}
