/*
 * Logging contract with four severities for general and for database messages, each with an
 * optional throwable. It adds r for unformatted records, switched by setRecordEnable, and a
 * replaceable message formator.
 */
package com.aj.frame.log;

/**
 * 框架日志记录器接口
 * */
public interface AJLogger {
	/**
	 * 设置日志级别：0调试，1信息，2警告，3错误
	 * */
	public AJLogger setLevel(int level);

	/**
	 * Setters return the logger itself so configuration calls can be chained.
	 */
	public AJLogger setMessageFormator(LogMessageFormator formator);

	public LogMessageFormator getMessageFormator();

	/**
	 * 设置是否输出记录
	 * */
	public AJLogger setRecordEnable(boolean enable);

	public boolean getRecordEnable();

	/**
	 * 调试日志
	 * */
	public void d(String msg);

	/**
	 * Each level has a form taking a Throwable for the stack trace.
	 */
	public void d(String msg, Throwable e);

	/**
	 * 信息日志
	 * */
	public void i(String msg);

	public void i(String msg, Throwable e);

	/**
	 * 警告日志
	 * */
	public void w(String msg);

	public void w(String msg, Throwable e);

	/**
	 * 错误日志
	 * */
	public void e(String msg);

	public void e(String msg, Throwable e);

	/**
	 * 数据库调试日志
	 * */
	public void dbd(String msg);

	public void dbd(String msg, Throwable e);

	/**
	 * 数据库信息日志
	 * */
	public void dbi(String msg);

	public void dbi(String msg, Throwable e);

	/**
	 * 数据库警告日志
	 * */
	public void dbw(String msg);

	public void dbw(String msg, Throwable e);

	/**
	 * 数据库错误日志
	 * */
	public void dbe(String msg);

	public void dbe(String msg, Throwable e);

	/**
	 * 输出记录，不做格式化
	 * */
	public void r(String text);
}
