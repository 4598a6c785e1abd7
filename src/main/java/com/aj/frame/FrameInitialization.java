/*
 * Declares what a host application hands to Frame.initialize: the application and frame thread
 * pools, an optional connection factory, the processor factory, an encoder and its filter, the
 * class name index table, a logger and the settings. Frame reads each getter once during
 * initialization. A null encoder turns off encoding, and a null logger makes the frame fall back
 * to console logging.
 */
package com.aj.frame;

import com.aj.frame.db.jdbc.PoolzationConnectionFactor;
import com.aj.frame.encoder.AJDataEncoderFilter;
import com.aj.frame.encoder.ClassNameIndexTable;
import com.aj.frame.encoder.Encoder;
import com.aj.frame.log.AJLogger;
import com.aj.frame.processor.ProcessorFactory;

import java.util.Properties;
import java.util.concurrent.ExecutorService;

public interface FrameInitialization {

	/**
	 * 取出应用程序所需要的块状线程处理池
	 * 
	 * @return
	 */
	public abstract ExecutorService getAppThreadPool();

	/**
	 * 取出框架所需要的块状线程处理池
	 * 
	 * @return
	 */
	public abstract ExecutorService getFrameThreadPool();

	/**
	 * 连接工厂类（如果不需要可不提供）
	 * 
	 * @return
	 */
	public abstract PoolzationConnectionFactor getConnectionFactory();

	/**
	 * 业务处理工厂
	 * 
	 * @return
	 */
	public abstract ProcessorFactory getProcessorFactory();

	/**
	 * 以提供编码器实现来实现AJData数据格式传输编码
	 * 
	 * @return 返回编码器如果返回空引用，则将不提供编码/解码服务
	 */
	public abstract Encoder getEncoder();

	/**
	 * 类名称-索引表
	 * 
	 * @return
	 */
	public abstract ClassNameIndexTable getClassNameIndexTable();

	/**
	 * 返回日志记录器
	 * 
	 * @return
	 */
	public abstract AJLogger getLogger();

	/**
	 * AJData对象值过滤器
	 * 
	 * @return
	 */
	public abstract AJDataEncoderFilter getAJDataEncoderFilter();

	/**
	 * 框架设置项集合
	 * 
	 * @return
	 */
	public abstract Properties getSettings();

}
