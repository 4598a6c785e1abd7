package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;
import com.aj.frame.net.TransportChannel;

/**
 * 面向网络通信管道的详细事件回调接口
 */
public interface ProcessorCallbackDetail extends ProcessorCallbackEx {
	
	/**
	 * 当网络通信管理建立连接时
	 */
	void onTransportChannelOpened(TransportChannel channel, AJInData indata);
	
	/**
	 * 当网络通信管理写数据完成时
	 */
	void onTransportChannelWrite(TransportChannel channel, AJInData indata);
	
	/**
	 * 当网络通信管理读数据完成时
	 */
	void onTransportChannelReaded(TransportChannel channel, AJInData indata);
}
