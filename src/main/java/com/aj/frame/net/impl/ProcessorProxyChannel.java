/*
 * Makes a processor call look like a transport channel: write decodes the text into an AJInData,
 * picks a processor from the factory taken at open (or an error processor), arms a read-timeout
 * check and calls the processor with this as callback. Results come back through onData, are
 * queued in callInfo, and read takes them one at a time and encodes them. The outdatas list is the
 * lock shared by the callbacks, read and close, and the static timer's monitor guards timeoutTime
 * and timerTask. Partial and progress results keep the channel busy until a final result arrives.
 */
package com.aj.frame.net.impl;

import com.aj.frame.FrameUninitializationCallback;
import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.api.util.ServiceThread;
import com.aj.frame.beans.AJData;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.beans.SessionDataBase;
import com.aj.frame.net.TransportChannel;
import com.aj.frame.net.TransportChannelAbstract;
import com.aj.frame.net.TransportChannelIoException;
import com.aj.frame.net.TransportChannelOpenException;
import com.aj.frame.net.TransportChannelTimeoutException;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorCallFuture;
import com.aj.frame.processor.ProcessorCallbackEx;
import com.aj.frame.processor.ProcessorFactory;
import com.aj.frame.processor.impl.DefaultErrorProcessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理器代理通道：将处理器的结果通过调用通道上送
 * <pre>
 * 通道在打开时绑定处理器工厂实例。通道在关闭时解开处理器工厂实例。
 * </pre>
 */
public class ProcessorProxyChannel extends TransportChannelAbstract implements ProcessorCallbackEx {
	/**
	 * Runtime statistics key raised once for every call that write starts.
	 */
	public static final String SIN_PS_Calls = "调用统计.远程处理器累计调用次数";
	
	/**
	 * Raised for each call, lowered when its final result arrives, and lowered on close by
	 * whatever is still outstanding.
	 */
	public static final String SIN_PS_Callings = "调用统计.远程处理器执行中调用数量";
	
	/**
	 * Shared session data attached to the substitute request built when decoding fails.
	 */
	private static SessionDataBase errorSessionData = new AJFrameSessionData();
	
	private ProcessorFactory processorFactory;
	
	/**
	 * Calls started by this instance that have not yet had a final result; close subtracts the
	 * remainder from SIN_PS_Callings.
	 */
	private long callings = 0L;
	
	/**
	 * Defaults to 30 seconds. A negative value arms no timer and makes read wait without limit.
	 */
	private long readTimeout = 30 * 1000;
	
	
	/**
	 * 获取读取超时时长（单位毫秒）<br>当处理器长时间没有返回数据时，传输通道会触发返回超时信息
	 * @return 超时时长
	 */
	public long getReadTimeout() {
		return readTimeout;
	}

	/**
	 * 设置读取超时时长（单位毫秒）<br>当处理器长时间没有返回数据时，传输通道会触发返回超时信息
	 * @param readTimeout 超时时长（单位毫秒）
	 */
	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	public ProcessorProxyChannel(){
		// The timer and the uninitialization callback are static and lazily created once for all
		// instances. Framework shutdown cancels the timer and clears both, so the next frame
		// cycle creates them again.
		synchronized(ProcessorProxyChannel.class){
			if(readTimeoutCheckTimer == null){
				readTimeoutCheckTimer = new Timer();
			}
			if(uninitCallback == null){
				uninitCallback = new FrameUninitializationCallback(){
					@Override
					public void uninitialize() {
						synchronized(ProcessorProxyChannel.class){
							if(readTimeoutCheckTimer != null){
								readTimeoutCheckTimer.cancel();
							}
							readTimeoutCheckTimer = null;
							uninitCallback = null;
						}
					}
				};
				// Registration happens only when the callback is created, so each frame cycle
				// registers it once.
				F.registUninitialization(uninitCallback);
			}
		}
	}
	
	private static FrameUninitializationCallback uninitCallback;
	private static Timer readTimeoutCheckTimer;
	private TimerTask timerTask;
	/**
	 * Absolute deadline in milliseconds for the current call, set by write and moved forward by
	 * every accepted result in onData.
	 */
	private long timeoutTime = 0;
	
	@Override
	public TransportChannel write(String data)
			throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		//清理上次调用信息
		this.callInfo.clear();
		// Any previous call is dropped first, and cancelled if it is still executing, so each
		// write starts with an empty result queue.
		if(isClosed()) throw new TransportChannelIoException("传输通道尚未打开.");
		AJData ajdata = null;
		boolean isError = false;
		try {
			ajdata = F.encoder().decode(data);
		} catch (Exception e) {
		}finally{
			// A decode exception and a null result both end here; the substitute request is routed
			// to an error processor below rather than failing the write.
			if(ajdata == null){
				ajdata = new AJInData(getClass().getName(), "传输错误处理");
				ajdata.setSessionData(errorSessionData);
				isError = true;
			}
		}
		
		if(ajdata instanceof AJInData){
			String targetProcId = ((AJInData)ajdata).getTargetProcessorId();
			
			Processor processor = null;
			
			if(isError){
				processor = new DefaultErrorProcessor(E.Net.IoException, "网络传输过程中数据出现错误");
			}else{
				// Uses the factory taken at open; an unknown processor id gets a NotImplemented
				// error processor.
				processor = processorFactory.createProcessor(targetProcId);
				if(processor == null){
					processor = new DefaultErrorProcessor(E.Proc.NotImplemented);
				}
			}
			
			if(processor != null){
				// Set busy before the call so that read waits for results and the timer task keeps
				// checking.
				idled = false;
				F.runtimeStatisticsTable().addCount(SIN_PS_Calls , 1L);
				callings++;
				F.runtimeStatisticsTable().addCount(SIN_PS_Callings , 1L);
				if(this.readTimeout >= 0){
					synchronized(readTimeoutCheckTimer){
						this.timeoutTime = System.currentTimeMillis() + (this.readTimeout < 0 ? Long.MAX_VALUE : this.readTimeout);
						// The previous call's task is cancelled and purged so only one check runs
						// per instance.
						if(this.timerTask != null){
							this.timerTask.cancel();
							readTimeoutCheckTimer.purge();
						}
						this.timerTask = new TimerTask(){
							@Override
							public void run() {
								if(! idled){	//开始超时检查
									synchronized(readTimeoutCheckTimer){
										if(timerTask == null) return;
										if(System.currentTimeMillis() > timeoutTime){
											new ServiceThread(){
												@Override
												public void run() {
													ProcessorProxyChannel.this.eventCanRead();
												}
											}.start();
											timerTask.cancel();
											readTimeoutCheckTimer.purge();
										}
									}
								}else{	//超时检查中断停止
									// Once read or a final result has set idled, the task stops on
									// its next run.
									this.cancel();
									readTimeoutCheckTimer.purge();
								}
							}
						};
						// The first check runs just after readTimeout, then every second. For
						// example, with 30000 the first run is at 30001 ms; once the time passes
						// timeoutTime, a new thread raises eventCanRead so listeners call read,
						// which encodes a Timeout result if nothing arrived.
						readTimeoutCheckTimer.schedule(this.timerTask, this.readTimeout + 1, 1000);
					}
				}
				// The processor reports back through the ProcessorCallbackEx methods:
				// onProcessorCallFutureCreate records the request that read checks, and onData
				// queues each result.
				processor.call((AJInData)ajdata, this);
			}
			return this;
		}else{
			// Any decoded value that is not an AJInData is refused.
			String msg = "收到非法AJData数据: " + data;
			throw new TransportChannelIoException(msg);
		}
	}

	@Override
	public String read() throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		
		String data = null;
		
		AJInData inData = null;
		AJOutData outData = null;
		//在同一把锁下读取调用信息
		synchronized(callInfo.outdatas){
			// With no recorded request or no call running, read returns null at once instead of
			// waiting.
			if(callInfo.indata==null || idled){
				idled = true;
				return null;
			}
			if(isClosed()){
				idled = true;
				callInfo.clear();
				throw new TransportChannelIoException("传输通道尚未打开.");
			}
			inData = callInfo.indata;
		}
		if(outData == null){
			long to = this.readTimeout;
			if(to<0){
				to = Long.MAX_VALUE;
			}
			// For a timeout of 0 or more, the wait is the time left until timeoutTime, floored at
			// 1 ms because waitOutdata treats values below 1 as waiting forever. Example: 5000 ms
			// left waits 5000; a passed deadline waits 1.
			if(readTimeout>=0) to = this.timeoutTime - System.currentTimeMillis();
			if(to<1) to = 1;
			outData = callInfo.waitOutdata(to);
		}
		
		if(outData != null){
			data = F.encoder().encode(outData);
			// Partial and progress results leave the channel busy so the caller reads again; any
			// other code ends the call.
			if(outData.getCode() == E.Partial || outData.getCode() == E.UpdateProgress){
				idled = false;
			}else{	//流程结束
				idled = true;
			}
		}else{
			// Nothing arrived in time, or close woke the wait. After close has cleared the request
			// this returns null; otherwise a Timeout result is encoded, built from the request
			// when there is one.
			idled = true;
			if(isClosed()){
				if(callInfo.indata != null){
					throw new TransportChannelIoException("传输通道在数据传输过程中被关闭.");
				}
			}else{
				if(inData != null) data = F.encoder().encode(inData.createAJOutData(E.Proc.Timeout));
				else data = F.encoder().encode(new AJOutData(E.Proc.Timeout));
			}
		}

		return data;
	}
	
	@Override
	public TransportChannel open() throws TransportChannelOpenException,
			TransportChannelTimeoutException {
		// The factory's presence is what isClosed tests, and close clears it.
		processorFactory = F.processorFactory();
		if(processorFactory == null) throw new TransportChannelOpenException("传输通道无法打开,未能获取有效的处理器工厂.");
		return super.open();
	}
	
	@Override
	public TransportChannel close() {
		super.close();
		// Clears under the result lock and then notifies, so a waiting read wakes to find the
		// request gone and the channel closed.
		synchronized(callInfo.outdatas){
			processorFactory = null;
			callInfo.clear();
			callInfo.outdatas.notifyAll();
			long callings = this.callings;
			this.callings = 0L;
			if(callings > 0L)
				F.runtimeStatisticsTable().addCount(SIN_PS_Callings , callings * -1L);
		}
		return this;
	}
	
	@Override
	public boolean isClosed() {
		if(processorFactory == null) return true;
		return false;
	}
	
	/**
	 * Holds the current request, its future and its queued results; clear, pushOutdata and
	 * waitOutdata each work under the outdatas monitor.
	 */
	private class CallInfo {
		public CallInfo(){
			clear();
		}
		
		public void clear(){
			synchronized(this.outdatas){
				this.indata = null;
				if(this.future != null){
					// Only an executing future is cancelled; one that is no longer executing is
					// simply dropped.
					if(this.future.getState() == ProcessorCallFuture.ProcessorCallFutureState.Executing){
						this.future.cancel();
					}
				}
				this.future = null;
				this.outdatas.clear();
			}
		}
		
		public ProcessorCallFuture future;
		public AJInData indata;
		
		public boolean pushOutdata(AJOutData outdata){
			synchronized(this.outdatas){
				// A result that isThisReturn does not match to the current request is rejected
				// with false, so onData neither queues it nor raises a can-read event.
				if(this.indata!=null && this.indata.isThisReturn(outdata)){
					this.outdatas.add(outdata);
					this.outdatas.notifyAll();
					return true;
				}
			}
			return false;
		}
		
		public AJOutData waitOutdata(long timeout){
			AJOutData outdata = null;
			synchronized(this.outdatas){
				if(this.outdatas.size() > 0){
					outdata = this.outdatas.remove(0);
				}else{
					try{
						// A timeout below 1 means waiting with no limit; read always passes at
						// least 1.
						if(timeout<1){
							this.outdatas.wait();
						}else{
							this.outdatas.wait(timeout);
						}
					}catch(InterruptedException ex){
					}
					// Takes at most one result; a timeout or an interrupt with an empty queue
					// yields null.
					if(this.outdatas.size() > 0){
						outdata = this.outdatas.remove(0);
					}
				}
			}
			return outdata;
		}

		private List<AJOutData> outdatas = new LinkedList<AJOutData>();
	}
	
	private CallInfo callInfo = new CallInfo();
	
	@Override
	public void setData(AJOutData outdata, Processor processor) {
		// Results delivered here are not queued, so read never sees them.
		F.log().w("ProcessorProxyChannel类实现了ProcessorCallbackEx接口，但是ProcessorCallback接口的setData方法仍然被调用，导致AJOutData对象丢失。");
	}

	@Override
	public void onData(AJInData indata, AJOutData outdata, Processor processor, ProcessorCallFuture future) {
		boolean canRead = false;
		// A closed channel accepts no results, but the call counter below is still updated.
		if(! isClosed()){
			canRead = callInfo.pushOutdata(outdata);
		}

		if(canRead){
			synchronized(readTimeoutCheckTimer){	//对即将变化的超时时间进行加锁
				// 数据返回后重新计算超时时间
				this.timeoutTime = System.currentTimeMillis() + (this.readTimeout < 0 ? Long.MAX_VALUE : this.readTimeout);
			}

			super.eventCanRead();
		}
		
		// Only a final result counts the call as finished. The guard stops the statistic from
		// dropping again after close has already subtracted the remainder and reset callings to 0.
		if(! (outdata.getCode() == E.Partial || outdata.getCode() == E.UpdateProgress) ){
			callings--;
			if(callings >= 0){
				F.runtimeStatisticsTable().addCount(SIN_PS_Callings , -1L);
			}
		}
	}

	@Override
	public void onProcessorCallFutureCreate(AJInData indata, ProcessorCallFuture future) {
		synchronized(this.callInfo.outdatas){
			this.callInfo.indata = indata;
			this.callInfo.future = future;
		}
	}
	
	@Override
	public void onProgressChanged(int progress) {
		AJInData indata = this.callInfo.indata;
		if(indata != null){
			// The progress value is in hundredths: 1234 formats as 12.34, and the raw value is
			// also attached as data.
			AJOutData outdata = indata.createAJOutData(E.UpdateProgress , String.format("进度：%d.%02d", (progress / 100) , (progress % 100) ));
			outdata.putData(progress);
			// Goes through onData so a progress result is queued and raises can-read like a real
			// result, provided isThisReturn accepts it.
			onData(indata, outdata, null, this.callInfo.future);
		}
	}
}
