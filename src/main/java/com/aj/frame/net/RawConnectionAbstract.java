/*
 * Holds the timestamps and addresses shared by connection implementations and returns them through
 * the RawConnection getters; subclasses assign the protected fields.
 */
package com.aj.frame.net;

/**
 * 最基本连接实现
 */
public abstract class RawConnectionAbstract implements RawConnection {
	
	protected RawConnectionAbstract(){}
	
	/**
	 * Stays -1 until a subclass records a read; the write and close times use the same marker.
	 */
	protected long lastReadTime = -1;
	
	protected long lastWriteTime = -1;
	
	protected long closeTime = -1;
	
	protected String remoteUrl;
	protected String localUrl;
	
	@Override
	public long getLastReadTime() {
		return lastReadTime;
	}

	@Override
	public long getLastWriteTime() {
		return lastWriteTime;
	}

	@Override
	public long getCloseTime() {
		return closeTime;
	}
	
	@Override
	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	public String getLocalUrl() {
		return localUrl;
	}
}
