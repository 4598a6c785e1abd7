/*
 * Sends one request to each configured next processor and returns the first result whose code is
 * Ok, cancelling the others. Each next's future is registered in nextsFutures through
 * onProcessorCallFutureCreate, and onData removes finished futures, records results and chooses
 * the winner. executeCall holds the nextsFutures monitor while it dispatches and then waits on it
 * until onData or executeCancel calls notifyAll. A Partial result is forwarded at once through
 * returnPartial and fixes that future as the winner, so results from other futures are then
 * ignored.
 */
package com.aj.frame.processor.impl;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorAbstract;
import com.aj.frame.processor.ProcessorCallFuture;
import com.aj.frame.processor.ProcessorCallback;
import com.aj.frame.processor.ProcessorCallbackEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞争模式组合处理器<br>
 * 用于将一个处理器调用请求分发到多个业务处理器异步并发执行，并返回其中最先完成的处理结果。<br>
 */
public class CompetitionComposeProcessor extends ProcessorAbstract {

	/**
	 * 创建异步处理实例
	 */
	public CompetitionComposeProcessor(boolean async) {
		super(async);
	}

	/**
	 * 创建同步处理实例
	 */
	public CompetitionComposeProcessor() {
		super();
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
		return "竞争模式组合处理器\r\n用于将一个处理器调用请求分发到多个业务处理器异步并发执行，并返回其中最先完成的处理结果。";
	}

	/**
	 * Passed as the third argument of customCall for every next; the meaning of the value is
	 * defined by Processor.
	 */
	private int nextsCallMode = 2;

	public int getNextsCallMode() {
		return nextsCallMode;
	}

	public void setNextsCallMode(int nextsCallMode) {
		this.nextsCallMode = nextsCallMode;
	}

	// 用于绑定具有竞争意义的ProcessorCallFuture
	protected class BondingCompetitionProcessorCallFuture extends ProcessorCallFutureAbstract
			implements ProcessorCallbackEx {

		/**
		 * Futures of the nexts that are still pending; this list is also the lock and wait/notify
		 * monitor shared by executeCall, onData and executeCancel.
		 */
		private List<ProcessorCallFuture> nextsFutures = new ArrayList<ProcessorCallFuture>();
		/**
		 * Future whose Ok or Partial result won; once it is set, onData drops data from every
		 * other future.
		 */
		private ProcessorCallFuture firstSucceeded;
		private boolean running = true;
		/**
		 * Latest non-Partial result, Ok or failure, which executeCall returns after it wakes.
		 */
		private AJOutData outdata;

		public BondingCompetitionProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
			super(indata, callback);
		}

		@Override
		protected void executeCancel() {
			running = false;
			List<ProcessorCallFuture> cancels = new ArrayList<ProcessorCallFuture>();
			synchronized (nextsFutures) {
				cancels.addAll(nextsFutures);
				nextsFutures.clear();
				if (firstSucceeded != null)
					firstSucceeded.cancel();

				nextsFutures.notifyAll();
			}

			if (cancels.size() > 0) {
				for (ProcessorCallFuture future : cancels)
					future.cancel();
			}
		}

		@Override
		protected AJOutData executeCall(AJInData indata, List<Processor> nexts) {
			AJOutData outData = null;
			// With no nexts nothing is dispatched and a ConfigError output is returned.
			if (nexts == null || nexts.size() <= 0) {
				outData = indata.createAJOutData(E.Sys.ConfigError);
				F.log().e("未配置有效的下级业务处理器 - " + indata.getTargetProcessorId());
				return outData;
			}

			synchronized (nextsFutures) {
				for (Processor next : nexts) {
					// This future is the callback, so a synchronous next can run onData before
					// customCall returns.
					next.customCall(indata, this, getNextsCallMode());
					if (!running)
						return null;

					// For example, if the first next answers Ok synchronously, the loop stops here
					// and the other nexts are never called.
					if (firstSucceeded != null)
						break;
				}

				try {
					// Waits while no result is stored yet or competitors are still pending, so an
					// early failure does not end the call; on interrupt null is returned and the
					// interrupt flag is kept.
					if (outdata == null || nextsFutures.size() > 0)
						nextsFutures.wait();

					// When woken by executeCancel before any result arrives, outdata is still
					// null, so null is returned.
					outData = outdata;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return outData;
		}

		@Override
		public void setData(AJOutData outdata, Processor processor) {
			// 不使用
		}

		@Override
		public void onData(AJInData indata, AJOutData outdata, Processor processor, ProcessorCallFuture future) {
			List<ProcessorCallFuture> cancels = null;
			synchronized (nextsFutures) {
				// 如果已经有胜方则直接退出
				if (firstSucceeded != null && !firstSucceeded.equals(future))
					return;

				if (nextsFutures.size() > 0)
					nextsFutures.remove(future);

				int code = outdata.getCode();

				if (code == E.Partial) {
					// A Partial result ends the competition but does not notify, so executeCall
					// keeps waiting for the winner's final result.
					returnPartial(outdata);
					cancels = new ArrayList<ProcessorCallFuture>();
					cancels.addAll(nextsFutures);
					nextsFutures.clear();
					firstSucceeded = future;
				} else {
					this.outdata = outdata;

					if (code == E.Ok) {
						cancels = new ArrayList<ProcessorCallFuture>();
						cancels.addAll(nextsFutures);
						nextsFutures.clear();
						firstSucceeded = future;
						nextsFutures.notifyAll();
					} else {
						if (nextsFutures.size() < 1)
							nextsFutures.notifyAll();
					}
				}
			}

			// 使用删除的数据向量来取消所有以前的调用请求
			if (cancels != null && cancels.size() > 0) {
				for (ProcessorCallFuture pcf : cancels)
					pcf.cancel();
			}
		}

		@Override
		public void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future) {
			nextsFutures.add(future);
		}

		@Override
		public void onProgressChanged(int progress) {
			// Reports the highest progress among the incoming value and all pending futures.
			int maxProg = progress;
			synchronized (nextsFutures) {
				for (ProcessorCallFuture future : nextsFutures) {
					if (future.getProgress() > maxProg)
						maxProg = future.getProgress();
				}
			}

			updateProgress(maxProg);
		}

	}

	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
		// Each call gets its own future, so the competition state is per call.
		return new BondingCompetitionProcessorCallFuture(indata, callback);
	}

}
