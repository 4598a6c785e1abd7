package com.aj.frame.net;

/**
 * {@link RawConnection}连接的提供方
 */
public interface RawConnector {
	/**
	 * 获得连接
	 * @return 返回创建的原始连接
	 * @throws TransportChannelOpenException 打开连接时异常
	 * @throws TransportChannelIoException 连接传输异常
	 * @throws TransportChannelTimeoutException 连接超时
	 */
	RawConnection connect() throws TransportChannelOpenException, TransportChannelIoException, TransportChannelTimeoutException;
	/**
	 * 获得连接打开允许的超时时间
	 * @return 获得允许的连接打开超时时间
	 */
	long getConnectTimeout();
	/**
	 * 设置连接打开允许的超时时间
	 * @param timeoutValue 超时时间
	 * @return 操作后的连接提供方
	 */
	RawConnector setConnectTimeout(long timeoutValue);
	/**
	 * 获得打开连接时的重试次数
	 * @return 重试次数
	 */
	int getConnectRetry();
	/**
	 * 设置打开连接时的重试次数
	 * @param retryTimes 重试次数
	 * @return 操作后的连接提供方
	 */
	RawConnector setConnectRetry(int retryTimes);
	/**
	 * 获得最大连接池连接数
	 * @return 允许连接数
	 */
	int getConnectionPoolSize();
	/**
	 * 设置最大连接池连接数
	 * @param value 允许连接数
	 * @return 操作后的连接提供方
	 */
	RawConnector setConnectionPoolSize(int value);
	
	/**
	 * 获得连接允许的空闲超时时间
	 * @return 允许连接空闲时间
	 */
	long getConnectionIdleTimeout();

	/**
	 * 设置连接允许的空闲超时时间
	 * @param value 允许连接空闲时间
	 * @return 操作后的连接提供方
	 */
	RawConnector setConnectionIdleTimeout(long value);
	/**
	 * 获得连接URL池
	 * @return 允许连接url池
	 */
	UrlSet getUrls();
	/**
	 * 设置连接URL池
	 * @param urls 允许连接url池
	 * @return 操作后的连接提供方
	 */
	RawConnector setUrls(UrlSet urls);
}
