/*
 * Runs one processor call as a future that executes either on the caller's thread or through
 * AppThread. customCall gets a future from the subclass, tells an extended callback about it, then
 * runs it in the chosen mode. run moves the state from Normal to Executing and ends in Completed,
 * Error or Canceled, queueing one final result. Final and partial results go into a FIFO queue
 * that waitResult drains one item per call, and any callback is told of each result after it is
 * queued.
 */
package com.aj.frame.processor;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.api.util.AppThread;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ProcessorAbstract implements Processor {

	public abstract class ProcessorCallFutureAbstract extends AppThread implements ProcessorCallFuture {
		protected AJInData indata;
		protected ProcessorCallback callback;
		protected List<AJOutData> outdatas = new LinkedList<>();
		protected ProcessorCallFutureState state = ProcessorCallFutureState.Normal;
		private int progress; //0-10000
		private long executeTime = -1; //执行耗时,单位毫秒
		private long startTime = Long.MAX_VALUE; //启动时间点
		
		public ProcessorCallFutureAbstract() {
			state = ProcessorCallFutureState.CantExecute;
		}
		
		public ProcessorCallFutureAbstract(AJInData indata, ProcessorCallback callback) {
			this.indata = indata;
			this.callback = callback;
		}
		
		/**
		 * Lock for state changes. run switches to Completed and queues the final result in the
		 * same block under it, so waitResult never sees Completed before that result is in the
		 * queue.
		 */
		protected final Object stateSync = new Object();
		
		@Override
		public void cancel() {
			synchronized(stateSync) {
				if( this.state == ProcessorCallFutureState.Normal || this.state == ProcessorCallFutureState.Executing ) {
					if( this.state == ProcessorCallFutureState.Normal ) {
						this.state = ProcessorCallFutureState.Canceled;
					} else {
						this.state = ProcessorCallFutureState.Canceling;
						try {
							this.executeCancel();
						} catch(Exception e) {
							F.log().e("取消"+ProcessorAbstract.this.getClass().getName()+"的执行时产生异常", e);
						} finally {
							this.stop();
							this.state = ProcessorCallFutureState.Canceled;
						}
					}
					stateSync.notifyAll();
				}
			}
		}
		
		protected abstract void executeCancel();

		@Override
		public AJOutData waitResult(long timeout) {
			// A queued result is taken first. With an empty queue and a state other than Normal or
			// Executing, an E.Sys.Unknown result comes back at once instead of blocking, for
			// example on a second waitResult after a call that produced one result.
			AJOutData outdata = null;
			synchronized(stateSync) {
				if( outdatas.size() > 0 ) {
					outdata = outdatas.remove(0);
				} else if( state != ProcessorCallFutureState.Normal && state != ProcessorCallFutureState.Executing ) {
					outdata = indata.createAJOutData(E.Sys.Unknown);
					F.log().w("ProcessorCallFuture.waitResult()没有可等待的返回结果数据.");
				}
			}
			// The queue is checked again under its own lock because a result may have been added
			// after the stateSync block. A timeout below 1 waits with no limit, and a timeout or
			// an interruption returns null; an interruption keeps the thread's interrupt flag.
			if( outdata == null ) {
				synchronized(outdatas) {
					if( outdatas.size() > 0 ) {
						outdata = outdatas.remove(0);
					} else {
						try {
							if( timeout < 1 ) {
								outdatas.wait();
							} else {
								outdatas.wait(timeout);
							}
							if( outdatas.size() > 0 ) {
								outdata = outdatas.remove(0);
							}
						} catch(InterruptedException e) {
							F.log().w("等待"+ProcessorAbstract.this.getClass().getName()+"的执行结果时产生异常", e);
							Thread.currentThread().interrupt();
						}
					}
				}
			}
			return outdata;
		}

		@Override
		public void run() {
			AJOutData outdata = null;
			try {
				synchronized(stateSync) {
					// This return still passes through the finally block, so a result is queued
					// and the callback is called even though executeCall is skipped; after cancel
					// on a Normal future, run posts an E.Proc.Canceled result.
					if( state != ProcessorCallFutureState.Normal ) {
						return;
					} else {
						state = ProcessorCallFutureState.Executing;
					}
				}
				progress = 0;
				startTime = System.currentTimeMillis();
				outdata = executeCall(indata,nexts);
			} catch(Throwable e) {
				F.log().e("执行"+ProcessorAbstract.this.getClass().getName()+".executeCall()方法时产生未知异常", e);
				// A cancel under way keeps its Canceled outcome; any other failure marks the
				// future Error.
				synchronized(stateSync) {
					if( state != ProcessorCallFutureState.Canceling && state != ProcessorCallFutureState.Canceled ) {
						state = ProcessorCallFutureState.Error;
					}
				}
			} finally {
				executeTime = System.currentTimeMillis() - startTime;
				// Canceling or Canceled replaces whatever executeCall returned with
				// E.Proc.Canceled, and Executing becomes Completed. Error keeps its state and,
				// having no result, gets the E.Proc.Unknown result below.
				synchronized(stateSync) {
					if( state == ProcessorCallFutureState.CantExecute ) {
						F.log().w("逻辑错误:在同一个ProcessorCallFuture对象上同时执行多次call操作.");
					} else if( state == ProcessorCallFutureState.Canceling || state == ProcessorCallFutureState.Canceled ) {
						outdata = indata.createAJOutData(E.Proc.Canceled);
					} else if( state == ProcessorCallFutureState.Completed ) {
						
					} else if( state == ProcessorCallFutureState.Executing ) {
						state = ProcessorCallFutureState.Completed;
					} else if( state == ProcessorCallFutureState.Normal ) {
						F.log().w("逻辑错误");
					}
					// A call that ends with no result answers -5001. Only code 0 sets progress to
					// 10000. Other results keep the last reported value.
					if( outdata == null )
						outdata = indata.createAJOutData(E.Proc.Unknown);
					if( outdata.getCode() == E.Ok )
						progress = 10000;
					this.outdataToBuffer(outdata);
					stateSync.notifyAll();
				}
				// The callback is called outside stateSync and only after the result is queued; an
				// extended callback gets onData with the input and this future, a plain one gets
				// setData.
				if( callback != null ) {
					if( callback instanceof ProcessorCallbackEx ) {
						ProcessorCallbackEx cb = (ProcessorCallbackEx)callback;
						cb.onData(indata, outdata, ProcessorAbstract.this, this);
					} else {
						callback.setData(outdata, ProcessorAbstract.this);
					}
				}
			} //finally
		}//run

		@Override
		public void start() {
			if( ProcessorAbstract.this.getAsynchronousCall() )
				super.start();
			else
				this.run();
		}
		
		public void superStart() {
			super.start();
		}

		@Override
		public ProcessorCallFutureState getState() {
			return state;
		}

		@Override
		public int getProgress() {
			return progress;
		}
		
		@Override
		public long getExecuteTime() {
			if( executeTime < 0 ) {
				return System.currentTimeMillis() - startTime;
			} else {
				return executeTime;
			}
		}
		
		/**
		 * Only a changed value is stored and reported, and only an extended callback hears of it;
		 * run sets 10000 for an E.Ok result without calling onProgressChanged.
		 */
		protected void updateProgress(int newProgress) {
			if( progress != newProgress ) {
				progress = newProgress;
				if( callback != null && callback instanceof ProcessorCallbackEx ) {
					ProcessorCallbackEx cb = (ProcessorCallbackEx)callback;
					cb.onProgressChanged(newProgress);
				}
			}
		}
		
		/**
		 * Queues a result ahead of the final one and hands it to the callback at once, without
		 * changing state.
		 */
		protected void returnPartial(AJOutData partialOutdata) {
			this.outdataToBuffer(partialOutdata);
			if( callback != null ) {
				if( callback instanceof ProcessorCallbackEx ) {
					ProcessorCallbackEx cb = (ProcessorCallbackEx)callback;
					cb.onData(indata, partialOutdata, ProcessorAbstract.this, this);
				} else {
					callback.setData(partialOutdata, ProcessorAbstract.this);
				}
			}
		}
		
		protected void outdataToBuffer(AJOutData outdata) {
			synchronized(outdatas) {
				outdatas.add(outdata);
				outdatas.notifyAll();
			}
		}

		protected abstract AJOutData executeCall(AJInData indata, List<Processor> nexts);
	}//ProcessorCallFutureAbstract
	
	private String processorId;

	@Override
	public String getProcessorId() {
		return processorId;
	}

	@Override
	public Processor setProcessorId(String processorId) {
		this.processorId = processorId;
		return this;
	}

	private List<Processor> nexts;
	
	@Override
	public Processor setNexts(List<Processor> nexts) {
		this.nexts = nexts;
		return this;
	}

	@Override
	public List<Processor> getNexts() {
		if( nexts == null )
			nexts = new ArrayList<>();
		return nexts;
	}

	private boolean asynchronousCall = false;
	
	@Override
	public Processor setAsynchronousCall(boolean isAsynchronousCall) {
		this.asynchronousCall = isAsynchronousCall;
		return this;
	}

	@Override
	public boolean getAsynchronousCall() {
		return asynchronousCall;
	}
	
	public ProcessorAbstract(boolean asynchronousCall) {
		this.asynchronousCall = asynchronousCall;
	}
	
	public ProcessorAbstract() {
	}

	@Override
	public ProcessorCallFuture call(AJInData indata, ProcessorCallback callback) {
		return customCall(indata, callback, 0);
	}

	@Override
	public ProcessorCallFuture customCall(AJInData indata, ProcessorCallback callback, int callMode) {
		ProcessorCallFutureAbstract future = createProcessorCallFuture(indata, callback);
		if( future != null ) {
			if( callback != null && callback instanceof ProcessorCallbackEx )
				((ProcessorCallbackEx)callback).onProcessorCallFutureCreate(indata, future);
			switch(callMode) {
				case 1:
					future.run();
					break;
				case 2:
					future.superStart();
					break;
				default:
					future.start();
					break;
			}
		}
		return future;
	}
	
	protected abstract ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback);
	
	protected static final String[] anyClesses = new String[]{"*"};
	protected static final String[] nullClesses = new String[]{""};
}
