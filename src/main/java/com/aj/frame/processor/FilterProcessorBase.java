/*
 * Wraps a single downstream processor with two filter hooks, one for the request and one for each
 * reply, and is meant to be subclassed by overriding the two filter methods, which here pass data
 * through unchanged. The call future filters the request and then takes one of three paths. It
 * answers directly, or echoes the request data with a warning when no next processor exists, or
 * calls the first next processor with itself as callback and blocks. Replies arrive through
 * onData, are filtered, and final ones are handed across threads through a synchronized list that
 * executeCall waits on. The next processor's future, captured in onProcessorCallFutureCreate,
 * serves progress queries and cancellation.
 */
package com.aj.frame.processor;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据处理器的实现基类，可以对AJInData, AJOutData的数据进行过滤处理
 * 
 * 
 */
public class FilterProcessorBase extends ProcessorAbstract {
	public class FilterProcessorCallFutureBase extends ProcessorAbstract.ProcessorCallFutureAbstract implements ProcessorCallbackEx {
		public FilterProcessorCallFutureBase(AJInData indata, ProcessorCallback callback) {
			super(indata, callback);
		}
		/**
		 * Set by the next processor through onProcessorCallFutureCreate and null until then; while
		 * it is null, progress comes from this future and cancel reaches nothing downstream.
		 */
		private ProcessorCallFuture nextProcessorCallFuture;
		@Override
		public int getProgress() {
			ProcessorCallFuture nextFuture = nextProcessorCallFuture;
			if(null != nextFuture)
				return nextFuture.getProgress();
			return super.getProgress();
		}
		@Override
		protected void executeCancel() {
			if(null != nextProcessorCallFuture)
				nextProcessorCallFuture.cancel();
		}
		/**
		 * Shared between the callback side that pushes final results and executeCall that waits
		 * for them; every access is under this list's own monitor.
		 */
		private List<AJOutData> filtedOutdatas = new LinkedList<AJOutData>();
		private void pushFiltedOutdata(AJOutData filtedOutdata) {
			synchronized (filtedOutdatas) {
				filtedOutdatas.add(filtedOutdata);
				// notifyAll wakes the thread waiting in waitFiltedOutdata; a null entry is pushed
				// the same way when a final reply is dropped.
				filtedOutdatas.notifyAll();
			}
		}
		private AJOutData waitFiltedOutdata(long timeout) {
			AJOutData outdata = null;
			synchronized (filtedOutdatas) {
				// Waits at most once and only if nothing is queued yet, and a timeout below 1
				// waits without limit. If the list is still empty afterwards, the result is null
				// or the interrupt error.
				if(filtedOutdatas.size() < 1) try {
					if(timeout < 1) filtedOutdatas.wait();
					else filtedOutdatas.wait(timeout);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and a result queued meanwhile still replaces
					// this error.
					outdata = indata.createAJOutData(E.Sys.Unknown, "等待处理器执行结果因未知原因提前被终止");
					Thread.currentThread().interrupt();
				}
				if(filtedOutdatas.size() > 0) outdata = filtedOutdatas.remove(0);
			}
			return outdata;
		}
		@Override
		protected AJOutData executeCall(AJInData inData, List<Processor> nexts) {
			// A filter can answer the request itself by returning an AJOutData, which then also
			// passes through the reply filter.
			AJData filtedIndata = filter(inData);
			if(filtedIndata instanceof AJOutData)//如果是带有返回码的数据
				return filter((AJOutData)filtedIndata);
			if(null == nexts || nexts.size() <= 0) {//没有配置有效的下一级处理器
				String msg = "滤镜处理没有配置有效的下一级处理器，AJInData的数据将原样返回";
				F.log().w(msg+" - "+inData.toString());
				AJOutData outData = inData.createAJOutData(E.Warn, E.getMessage(E.Warn)+msg);
				List<Object> datas = inData.getDatas();
				for(Object data : datas) {
					outData.putData(data);
				}
				return filter(outData);
			}else//进行下一级处理器处理
				nexts.get(0).call((AJInData)filtedIndata, this);
			// -1 means wait until onData pushes a final result, which may be null if the reply
			// filter dropped it.
			return waitFiltedOutdata(-1);
		}
		
		protected AJOutData filter(AJOutData outData) {
			return FilterProcessorBase.this.filter(outData);
		}
		protected AJData filter(AJInData inData) {
			return FilterProcessorBase.this.filter(inData);
		}
		
		//设置数据返回
		@Override
		public void setData(AJOutData outdata, Processor processor) {
			// Passes a null request and future, so a drop log for this path shows the request as
			// "null".
			onData(null, outdata, processor, null);
		}
		@Override
		public void onData(AJInData indata, AJOutData outdata, Processor processor, ProcessorCallFuture future) {
			// Progress updates bypass the filter. After filtering, code 1 is forwarded as a
			// partial result. Other codes wake executeCall. A null result is dropped, and a
			// dropped final result still wakes executeCall, which then returns null.
			if(outdata.getCode() == E.UpdateProgress)//如果是进度状态
				updateProgress((Integer)outdata.getFirstData());
			else {
				AJOutData filtedOutdata = filter(outdata);
				if(null != filtedOutdata) {//如果还有输出的OutData
					if(filtedOutdata.getCode() == E.Partial)//如果是部分数据
						super.returnPartial(filtedOutdata);
					else
						pushFiltedOutdata(filtedOutdata);
				}else {//如果丢弃本次返回内容
					F.log().w("一个AJOutData对象被滤镜处理拦截 - AJInData["+String.valueOf(indata)+"] AJOutData["+outdata.toString()+"]");
					if(outdata.getCode() != E.Partial)
						pushFiltedOutdata(null);
				}
			}
		}
		//回调方法
		@Override
		public void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future) {
			nextProcessorCallFuture = future;
		}
		@Override
		public void onProgressChanged(int progress) {
			updateProgress(progress);
		}
	}
	public FilterProcessorBase(boolean async) {
		super(async);
	}
	public FilterProcessorBase() {}
	@Override
	public String[] supportClasses() {
		return ProcessorAbstract.anyClesses;
	}
	@Override
	public String explain() {
		return "滤镜处理器的实现基类\r\n可以被实例化，但未实现任何有意义的滤镜操作。";
	}
	@Override
	public String[] returnClasses() {
		return ProcessorAbstract.anyClesses;
	}
	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
		return new FilterProcessorCallFutureBase(indata, callback);
	}
	/**
	 * 过滤AJOutData数据流
	 * @param outData 待过滤的返回数据
	 * @return 过滤后的AJOutData，返回null则拦截本次返回内容
	 */
	protected AJOutData filter(AJOutData outData) {
		return outData;
	}
	/**
	 * 过滤AJInData请求
	 * @param inData 待过滤的请求数据
	 * @return	返回AJInData则交给下一级处理器处理，返回AJOutData则直接作为结果返回
	 */
	protected AJData filter(AJInData inData) {
		return inData;
	}

	
	
}
