/*
 * Handle for one processor call: its state, progress on a 0 to 10000 scale, cancellation, blocking
 * retrieval of results one at a time, and elapsed time.
 */
package com.aj.frame.processor;

import com.aj.frame.beans.AJOutData;

/**
 * 内部类中call方法执行结束后支持回辄机制,回辄信息中包含call方法执行后的状态,结果等
 */
public interface ProcessorCallFuture {
	
	static enum ProcessorCallFutureState { CantExecute,Error,Normal,Executing,Completed,Canceling,Canceled }
	
	ProcessorCallFutureState getState();
	
	/**
	 * 获得任务执行进度 0-10000
	 */
	int getProgress();
	
	/**
	 * 取消执行
	 */
	void cancel();

	/**
	 * 同步获得结果
	 * @return null表示无结果可返回
	 */
	AJOutData waitResult(long timeout);
	
	/**
	 * 获得执行耗时
	 */
	long getExecuteTime();
}
