package com.aj.frame.net;

/**
 * 原始连接
 */
public interface RawConnection {
	/**
	 * 重新打开连接
	 * @return 操作后的连接
	 * @throws TransportChannelOpenException 打开连接时异常
	 */
	RawConnection reopen() throws TransportChannelOpenException;
	/**
	 * 关闭连接
	 * @param isForce 是否强制关闭
	 * @return 操作后的连接
	 */
	RawConnection close(boolean isForce);
	/**
	 * 是否已经关闭连接
	 * @return 是否已经关闭
	 */
	boolean isClosed();
	/**
	 * 读取内容
	 * @param timeout 等待时间
	 * @return 读取的内容
	 * @throws TransportChannelIoException IO流异常
	 * @throws TransportChannelTimeoutException 连接超时异常
	 */
	Object read(long timeout) throws TransportChannelIoException, TransportChannelTimeoutException;
	/**
	 * 写入内容
	 * @param data 上送内容
	 * @return 操作后的连接
	 * @throws TransportChannelIoException IO流异常
	 */
	RawConnection write(Object data) throws TransportChannelIoException;
	/**
	 * 获取连接最后一次读取时间
	 * @return 最后一次读取时间戳
	 */
	long getLastReadTime();
	/**
	 * 获取连接最后一次写入时间
	 * @return 最后一次写入时间戳
	 */
	long getLastWriteTime();
	/**
	 * 获取连接的关闭时间
	 * @return 连接最后一次关闭的时间
	 */
	long getCloseTime();
	/**
	 * 获取连接的远端URL
	 * @return 远端URL
	 */
	String getRemoteUrl();
	/**
	 * 获取连接的本地URL
	 * @return 本地URL
	 */
	String getLocalUrl();
}
