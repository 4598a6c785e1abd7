/*
 * Prefixes a log message with the current time, the thread name and the calling source location,
 * taken from the current stack trace.
 */
package com.aj.frame.log.impl;

import com.aj.frame.log.LogMessageFormator;

import java.util.Date;

/**
 * 默认的日志消息格式化器，在消息前加上时间、线程名称和调用位置
 * */
public class DefaultLogMessageFormator implements LogMessageFormator {
	/**
	 * 调用者在Thread.currentThread().getStackTrace()中的下标
	 * */
	private int callerIndex;

	public DefaultLogMessageFormator(int callerIndex) {
		this.callerIndex = callerIndex;
	}

	public DefaultLogMessageFormator() {
		this(5);
	}

	@Override
	public String formatMessage(String msg) {
		// Writes the date, the time with milliseconds, the thread name in brackets, the caller,
		// then the message.
		return String.format("%1$tF %1$tT.%1$tL [%2$s] %3$s %4$s", new Date(), Thread.currentThread().getName(), caller(), msg);
	}

	private String caller() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// The index is clamped to the last frame, so a shallow stack yields the deepest frame
		// instead of throwing.
		StackTraceElement e = trace[Math.min(callerIndex, trace.length - 1)];
		// Renders as class.method(file:line).
		return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
	}
}
