package com.aj.frame.net;

/**
 * 传输通道接口定义
 */
public interface TransportChannel {
	/**
	 * 向通道写入内容
	 * @param data 待写入的字符数据
	 * @return 当前传输通道
	 * @throws TransportChannelOpenException 没有可用的传输通道
	 * @throws TransportChannelTimeoutException 超时
	 * @throws TransportChannelIoException IO异常
	 */
	TransportChannel write(String data) throws TransportChannelOpenException, TransportChannelTimeoutException, TransportChannelIoException;
	
	/**
	 * 从通道读取数据
	 * @return 返回读到的内容
	 * @throws TransportChannelOpenException 没有可用的传输通道
	 * @throws TransportChannelTimeoutException 超时
	 * @throws TransportChannelIoException IO异常
	 */
	String read() throws TransportChannelOpenException, TransportChannelTimeoutException, TransportChannelIoException;
	
	/**
	 * 打开连接
	 * @return 传输通道实例本身
	 * @throws TransportChannelOpenException 打开通道时异常
	 * @throws TransportChannelTimeoutException 打开通道时超时
	 */
	TransportChannel open() throws TransportChannelOpenException, TransportChannelTimeoutException;
	
	/**
	 * 关闭通道
	 * @return 传输通道实例本身
	 */
	TransportChannel close();
	
	/**
	 * 是否已经关闭了
	 * @return 是否已经关闭了
	 */
	boolean isClosed();
	
	/**
	 * 设置下一个传输通道
	 * @param next 下一个传输通道
	 */
	void setNext(TransportChannel next);
	
	/**
	 * 绑定已存在的连接
	 * @param conn 被绑定的连接（需要具体实现类进行鉴别处理逻辑）
	 * @return 当前处理对象
	 */
	TransportChannel connectionBind(Object conn);
	
	/**
	 * 绑定事件
	 * @param eventCb 事件
	 * @return 当前处理对象
	 */
	TransportChannel addEvent(TransportChannelEventCallback eventCb);
	
	/**
	 * 传输通道是否处于空闲状态
	 * @return 是否空闲
	 */
	public boolean isIdle();
	
	/**
	 * 获得传输通道简介
	 * @return 传输通道简介信息
	 */
	String info();
}
