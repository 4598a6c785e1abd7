package com.aj.frame.net;

/**
 * 传输通道事件回调接口
 */
public interface TransportChannelEventCallback {
	/**
	 * 传输通道有数据可读时
	 * @param channel 产生事件的传输通道
	 */
	void onCanRead(TransportChannel channel);
}
