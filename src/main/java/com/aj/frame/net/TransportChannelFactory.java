package com.aj.frame.net;

/**
 * 传输通道工厂
 */
public interface TransportChannelFactory {
	/**
	 * 创建传输通道
	 * @param processorId 目标处理器Id
	 * @return 传输通道，无可用通道时返回null
	 */
	TransportChannel createChannel(String processorId);
}
