package com.aj.frame.log;

/**
 * 日志消息格式化器
 * */
public interface LogMessageFormator {
	/**
	 * 格式化日志消息
	 * @param msg 日志消息
	 * @return 格式化后的消息
	 * */
	public String formatMessage(String msg);
}
