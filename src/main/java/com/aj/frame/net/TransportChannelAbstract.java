/*
 * Base for channels chained through next: open, close, connectionBind, isIdle and info are passed
 * down the chain, and only the last link uses its own idled flag. setNext registers this channel
 * as an event callback on next, so an eventCanRead raised downstream arrives at onCanRead here.
 * Subclasses that override onCanRead to call eventCanRead forward the event to their own callbacks
 * in turn. Callbacks sit in a HashSet, so adding one twice registers it once.
 */
package com.aj.frame.net;

import java.util.HashSet;
import java.util.Set;

/**
 * 传输通道接口实现基类
 */
public abstract class TransportChannelAbstract implements TransportChannel, TransportChannelEventCallback {
	public static final String SIN_TS_CallTime = "传输统计.处理器调用累计耗时";
	
	public static final String SIN_TS_DownloadBytes = "传输统计.下行累计字节数";
	
	public static final String SIN_TS_UploadBytes = "传输统计.上行累计字节数";
	
	protected TransportChannel next;
	
	@Override
	public void setNext(TransportChannel next) {
		// Keeps what next.addEvent returns; the addEvent shown here returns the channel itself, so
		// next becomes the given channel. A null argument throws NullPointerException.
		this.next = next.addEvent(this);
	}
	
	protected boolean idled = true;
	
	@Override
	public boolean isIdle() {
		if(this.next != null){
			return this.next.isIdle();
		}
		return this.idled;
	}

	@Override
	public TransportChannel open() throws TransportChannelOpenException,
			TransportChannelTimeoutException {
		if(this.next != null){
			this.next.open();
		}
		return this;
	}
	
	@Override
	public TransportChannel close() {
		if(this.next != null){
			this.next.close();
		}else{
			// Only the last link resets its own flag; an intermediate link's idle state is read
			// from next.
			this.idled = true;
		}
		return this;
	}
	
	@Override
	public TransportChannel connectionBind(Object conn) {
		if(this.next != null){
			this.next.connectionBind(conn);
		}
		return this;
	}

	/**
	 * 事件回调集合
	 */
	protected Set<TransportChannelEventCallback> eventCallbacks = new HashSet<TransportChannelEventCallback>();
	
	/**
	 * 产生可读事件
	 */
	protected void eventCanRead(){
		// isClosed is left to subclasses; a closed channel raises no events.
		if(isClosed()){
			return;
		}
		for(TransportChannelEventCallback cb : this.eventCallbacks){
			cb.onCanRead(this);
		}
	}
	
	@Override
	public TransportChannel addEvent(TransportChannelEventCallback eventCb) {
		if(eventCb != null) {
			this.eventCallbacks.add(eventCb);
		}
		return this;
	}

	@Override
	public void onCanRead(TransportChannel channel) {
	}
	
	@Override
	public String info() {
		TransportChannel next = this.next;
		if(next != null){
			return next.info();
		}
		return getClass().getSimpleName();
	}
}
