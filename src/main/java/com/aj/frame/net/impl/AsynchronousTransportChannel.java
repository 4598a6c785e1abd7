/*
 * Keeps the caller from blocking on the downstream write: write hands the data to the framework
 * thread pool and returns at once, while read and open go straight to next. The opened flag, set
 * by open and cleared by close, is all that isClosed reports, so after open the channel counts as
 * open even when next is null. A failed background write closes this channel and is only logged,
 * so the caller notices it through isClosed rather than through an exception.
 */
package com.aj.frame.net.impl;

import com.aj.frame.api.F;
import com.aj.frame.net.TransportChannel;
import com.aj.frame.net.TransportChannelAbstract;
import com.aj.frame.net.TransportChannelIoException;
import com.aj.frame.net.TransportChannelOpenException;
import com.aj.frame.net.TransportChannelTimeoutException;

/**
 * 异步传输通道：通过框架线程池异步写入下一个传输通道
 */
public class AsynchronousTransportChannel extends TransportChannelAbstract {
	
	protected class WriteToNextChannel implements Runnable {
		private String data;
		
		public WriteToNextChannel(String data){
			this.data = data;
		}
		
		@Override
		public void run() {
			if(AsynchronousTransportChannel.this.next != null){
				try {
					AsynchronousTransportChannel.this.next.write(data);
				} catch (Exception e) {
					// Resolves to the enclosing channel's close, which closes next through
					// super.close and clears opened.
					close();
					F.log().d("传输通道IO异常", e);
				}
			}
		}
	};
	
	@Override
	public TransportChannel write(String data)
			throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		//异步块发送数据，以免应用层阻塞
		F.frameThreadPool().execute(new WriteToNextChannel(data));
		// The actual write happens later on a pool thread, so none of the declared exceptions are
		// thrown here, and opened is not checked.
		return this;
	}
	
	@Override
	public String read() throws TransportChannelOpenException,
			TransportChannelTimeoutException, TransportChannelIoException {
		String data = null;
		if(this.next!=null) data = this.next.read();
		return data;
	}

	private boolean opened = false;
	
	@Override
	public TransportChannel open() throws TransportChannelOpenException,
			TransportChannelTimeoutException {
		if(this.next!=null) this.next.open();
		opened = true;
		return this;
	}
	
	@Override
	public TransportChannel close() {
		super.close();
		this.opened = false;
		return this;
	}
	
	/**
	 * 传输通道是否已经关闭
	 * @return 是否已经关闭
	 */
	public boolean isClosed(){
		return ! this.opened;
	}
	
	@Override
	public void onCanRead(TransportChannel channel) {
		super.eventCanRead();
	}
}
