/*
 * Lets subclasses write execution and cancellation as methods on the processor itself, each given
 * the call's future. Each call gets a new SimpleProcessorCallFuture that forwards executeCall and
 * executeCancel to the outer processor and makes updateProgress and returnPartial public, so that
 * code can report progress and partial results through the future it receives.
 */
package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;

import java.util.List;

/**
* 简单处理器
*/
public abstract class SimpleProcessorAbstract extends ProcessorAbstract {

	public SimpleProcessorAbstract() {
		super();
	}
	
	public SimpleProcessorAbstract(boolean asynchronousCall) {
		super(asynchronousCall);
	}

	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
		return new SimpleProcessorCallFuture(indata, callback);
	}

	public class SimpleProcessorCallFuture extends ProcessorCallFutureAbstract {
		
		public SimpleProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
			super(indata, callback);
		}

		@Override
		protected void executeCancel() {
			SimpleProcessorAbstract.this.executeCancel(this);
		}

		@Override
		protected AJOutData executeCall(AJInData inData, List<Processor> nexts) {
			return SimpleProcessorAbstract.this.executeCall(inData, nexts, this);
		}
		
		@Override
		public void updateProgress(int newProgress) {
			super.updateProgress(newProgress);
		}
		
		@Override
		public void returnPartial(AJOutData partialOutdata) {
			super.returnPartial(partialOutdata);
		}
		
		/**
		 * Holds any object the subclass wants to keep with this call; reads and writes take no
		 * lock.
		 */
		private Object attachment;
		
		public Object getAttachment() { return this.attachment; }
		
		public void setAttachment(Object att) { this.attachment = att; }
	}
	
	protected abstract void executeCancel(SimpleProcessorCallFuture fut);
	
	protected abstract AJOutData executeCall(AJInData indata, List<Processor> nexts, SimpleProcessorCallFuture fut);
}
