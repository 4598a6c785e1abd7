/*
 * Wraps the next channel so that a subclass can observe traffic without changing it: open first
 * runs the abstract channelOpenBefore hook, then opens next. Every call goes straight to next, so
 * setNext must be called before use. Each checked transport exception from next goes to
 * channelException and is then rethrown unchanged. Successful writes and reads are passed to the
 * overridable channelWritten and channelReaded hooks, and isClosed is answered by next.
 */
package com.aj.frame.net;

/**
 * 运行状态监控的传输通道
 */
public abstract class MonitorTransportChannelAbstract extends TransportChannelAbstract{
	@Override
	public TransportChannel open() throws TransportChannelOpenException,
			TransportChannelTimeoutException {
		// Runs before the try block, so an exception thrown by the hook never reaches
		// channelException and next is not opened.
		channelOpenBefore();
		try{
			next.open();
		}catch(TransportChannelOpenException oex){
			channelException(oex);
			throw oex;
		}catch(TransportChannelTimeoutException toex){
			channelException(toex);
			throw toex;
		}
		return this;
	}
	
	@Override
	public TransportChannel write(String data)
			throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		try{
			next.write(data);
		}catch(TransportChannelOpenException oex){
			channelException(oex);
			throw oex;
		}catch(TransportChannelTimeoutException toex){
			channelException(toex);
			throw toex;
		}catch(TransportChannelIoException iox){
			channelException(iox);
			throw iox;
		}
		// Reached only when next.write returned normally, so the hook sees only data the
		// downstream channel accepted; unchecked exceptions pass through without any notification.
		channelWritten(data);
		return this;
	}
	
	@Override
	public String read() throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		String data = null;
		try{
			data = next.read();
		}catch(TransportChannelOpenException oex){
			channelException(oex);
			throw oex;
		}catch(TransportChannelTimeoutException toex){
			channelException(toex);
			throw toex;
		}catch(TransportChannelIoException iox){
			channelException(iox);
			throw iox;
		}
		channelReaded(data);
		return data;
	}
	
	/**
	 * 传输通道是否已经关闭
	 * @return 是否已经关闭
	 */
	public boolean isClosed(){
		return next.isClosed();
	}
	
	@Override
	public void onCanRead(TransportChannel channel) {
		// Relays the downstream can-read event to this channel's own callbacks; eventCanRead drops
		// it when isClosed, which here asks next.
		super.eventCanRead();
	}	

	/**
	 * 开启通道前的事件处理
	 */
	protected abstract void channelOpenBefore() throws TransportChannelOpenException, TransportChannelTimeoutException;

	/**
	 * 写入后的事件处理
	 * @param data 待处理数据
	 */
	protected void channelWritten(String data){}
	
	/**
	 * 读取后的事件处理
	 * @param data 待处理数据
	 */
	protected void channelReaded(String data) {}
	
	/**
	 * 异常通知
	 * @param oex 待处理异常
	 */
	protected abstract void channelException(Exception oex);
}
