/*
 * Sends one request to every next processor and merges the data beans of their results into one
 * output. Each next's future is registered in nextFutures. onData removes finished futures and
 * either queues a result in outdatas for executeCall to merge or, under segmentationReturn,
 * forwards it early through returnPartial. executeCall waits on the outdatas monitor, which guards
 * all per-call state, until no future is pending. It then returns the merged output with
 * returnCode.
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
import java.util.LinkedList;
import java.util.List;

/**
 * 用于将一个处理器调用请求分发到多个处理器执行，并返回所有结果。
 */
public class DistributionComposeProcessor extends ProcessorAbstract {

	/**
	 * When true, each non-empty result that arrives before the last one is sent as Partial through
	 * returnPartial instead of being merged into the final output.
	 */
	private boolean segmentationReturn = true;
	/**
	 * When true, onData reports completed nexts as progress on a scale of 0 to 10000.
	 */
	private boolean updateProgress = false;

	protected class DistributionComposeProcessorCallFuture extends ProcessorCallFutureAbstract
			implements ProcessorCallbackEx {

		private List<ProcessorCallFuture> nextFutures = new LinkedList<>();
		private List<AJOutData> outdatas;
		private boolean running;
		/**
		 * Starts as E.Proc.Null and becomes Ok once any Ok or Partial result with data arrives; it
		 * is the final output code, so it stays E.Proc.Null if every next fails or returns no
		 * data.
		 */
		private int returnCode;
		private int nextsNumber;
		/**
		 * Counts nexts dispatched so far; compared with nextsNumber, it tells onData whether the
		 * last result has come in.
		 */
		private int callingCount;

		public DistributionComposeProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
			super(indata, callback);
			outdatas = new LinkedList<AJOutData>();
			running = true;
			nextsNumber = 0;
			returnCode = E.Proc.Null;
			callingCount = 0;
		}

		@Override
		protected void executeCancel() {
			List<ProcessorCallFuture> cancels = new ArrayList<ProcessorCallFuture>();
			synchronized (outdatas) {
				
				cancels.addAll(nextFutures);
				nextFutures.clear();
				// Queued results are dropped and running is cleared, so the merge loop in
				// executeCall ends.
				outdatas.clear();
				running = false;
			}

			for (ProcessorCallFuture future : cancels)
				future.cancel();
		}

		@Override
		protected AJOutData executeCall(AJInData indata, List<Processor> nexts) {
			AJOutData outdata = indata.createAJOutData(E.Ok);

			if (nexts != null && nexts.size() > 0) {
				nextsNumber = nexts.size();
				
				for (Processor next : nexts) {
					// Incremented before customCall so that an onData run synchronously inside it
					// already sees this next as dispatched.
					callingCount++;
					next.customCall(indata, this, getNextsCallMode());
					if (!running)
						return null;
				}
			} else {
				F.log().e("未配置有效的下级业务处理器 - " + indata.getTargetProcessorId());
				return indata.createAJOutData(E.Sys.ConfigError);
			}

			// Merges queued results into one output until no future is pending or the call is
			// cancelled or interrupted. The 100 ms timed wait rechecks even without a notify.
			synchronized (outdatas) {
				while (running) {
					while (outdatas.size() > 0) {
						AJOutData od = outdatas.remove(0);
						for (Object bean : od.getDatas()) {
							outdata.setCode(E.Ok);
							outdata.putData(bean);
						}
					}

					if (nextFutures.size() > 0) {
						try {
							outdatas.wait(100);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return null;
						}
					} else
						break;
				}
			}
			
			// The Ok codes set while merging are replaced here by returnCode.
			outdata.setCode(returnCode);
			outdata.setMessage(E.getMessage(outdata.getCode()));
			
			return outdata;
		}

		@Override
		public void setData(AJOutData outdata, Processor processor) {
			// 不使用
		}

		@Override
		public void onData(AJInData indata, AJOutData outdata, Processor processor, ProcessorCallFuture future) {
			synchronized (outdatas) {
				// Results with codes other than Ok and Partial only remove their future, and their
				// data is neither queued nor forwarded.
				int code = outdata.getCode();
				if (code != E.Partial) {
					nextFutures.remove(future);
					if(updateProgress)
						updateProgress((int)((callingCount - nextFutures.size()) * 10000L / nextsNumber));
				}

				if (code == E.Partial || code == E.Ok) {
					// A result is queued for merging when segmentation is off or when it is the
					// last one, with no future pending and every next dispatched. With
					// segmentation on, the final output holds only that last result's data, and
					// earlier results without data are dropped.
					if (!segmentationReturn || (nextFutures.size() <= 0 && callingCount >= nextsNumber)) {
						if (outdata.getDatas().size() > 0)
							returnCode = E.Ok;
							
						outdatas.add(outdata);
					} else if (outdata.getDatas().size() > 0) {
						returnCode = E.Ok;
						outdata.setCode(E.Partial);
						outdata.setMessage(E.getMessage(outdata.getCode()));
						returnPartial(outdata);
					}
				}

				// Wakes executeCall to merge queued data or to recheck whether any future is still
				// pending.
				outdatas.notifyAll();
			}
		}

		@Override
		public void onProgressChanged(int progress) {

		}

		@Override
		public void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future) {
			synchronized (outdatas) {
				nextFutures.add(future);
			}
		}

	}

	public DistributionComposeProcessor(boolean async) {
		super(async);
	}

	public DistributionComposeProcessor() {
		super();
	}

	public boolean isSegmentationReturn() {
		return segmentationReturn;
	}

	public void setSegmentationReturn(boolean segmentationReturn) {
		this.segmentationReturn = segmentationReturn;
	}

	public boolean isUpdateProgress() {
		return updateProgress;
	}

	public void setUpdateProgress(boolean updateProgress) {
		this.updateProgress = updateProgress;
	}

	/**
	 * Passed as the third argument of customCall for every next.
	 */
	private int nextsCallMode = 1;

	public int getNextsCallMode() {
		return nextsCallMode;
	}

	public void setNextsCallMode(int nextsCallMode) {
		this.nextsCallMode = nextsCallMode;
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
		return "用于将一个处理器调用请求分发到多个处理器执行，并返回所有结果。";
	}

	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
		return new DistributionComposeProcessorCallFuture(indata, callback);
	}

}
