/*
 * Filters each logging call by the current level and hands it to one abstract sink method per
 * severity, so subclasses only write output. A message passes when level is at or below its
 * severity, debug 0 up to error 3. Raw records ignore level and pass only while recordEnable is
 * set. The formator starts as DefaultLogMessageFormator and is exposed to subclasses as a
 * protected field.
 */
package com.aj.frame.log;

import com.aj.frame.log.impl.DefaultLogMessageFormator;

/**
 * 日志记录器抽象类，按级别和记录开关分派日志
 * */
public abstract class AJLoggerAbstract implements AJLogger {
	protected LogMessageFormator formator = new DefaultLogMessageFormator();
	/**
	 * Starts at 0, so every message is logged; setLevel(2) drops d and i but keeps w and e.
	 */
	private int level = 0;
	private boolean recordEnable = true;

	@Override
	public AJLogger setLevel(int level) {
		this.level = level;
		return this;
	}

	@Override
	public AJLogger setMessageFormator(LogMessageFormator formator) {
		this.formator = formator;
		return this;
	}

	@Override
	public LogMessageFormator getMessageFormator() {
		return formator;
	}

	@Override
	public AJLogger setRecordEnable(boolean enable) {
		this.recordEnable = enable;
		return this;
	}

	@Override
	public boolean getRecordEnable() {
		return recordEnable;
	}

	@Override
	public void d(String msg) {
		if(level <= 0) debug(msg);
	}

	@Override
	public void d(String msg, Throwable e) {
		if(level <= 0) debug(msg, e);
	}

	@Override
	public void i(String msg) {
		if(level <= 1) info(msg);
	}

	@Override
	public void i(String msg, Throwable e) {
		if(level <= 1) info(msg, e);
	}

	@Override
	public void w(String msg) {
		if(level <= 2) warn(msg);
	}

	@Override
	public void w(String msg, Throwable e) {
		if(level <= 2) warn(msg, e);
	}

	@Override
	public void e(String msg) {
		// Any level above 3 drops even errors.
		if(level <= 3) error(msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		if(level <= 3) error(msg, e);
	}

	@Override
	public void dbd(String msg) {
		// Database messages use the same thresholds as the general ones.
		if(level <= 0) dbdebug(msg);
	}

	@Override
	public void dbd(String msg, Throwable e) {
		if(level <= 0) dbdebug(msg, e);
	}

	@Override
	public void dbi(String msg) {
		if(level <= 1) dbinfo(msg);
	}

	@Override
	public void dbi(String msg, Throwable e) {
		if(level <= 1) dbinfo(msg, e);
	}

	@Override
	public void dbw(String msg) {
		if(level <= 2) dbwarn(msg);
	}

	@Override
	public void dbw(String msg, Throwable e) {
		if(level <= 2) dbwarn(msg, e);
	}

	@Override
	public void dbe(String msg) {
		if(level <= 3) dberror(msg);
	}

	@Override
	public void dbe(String msg, Throwable e) {
		if(level <= 3) dberror(msg, e);
	}

	@Override
	public void r(String text) {
		// Records obey only recordEnable, never the level.
		if(recordEnable) record(text);
	}

	/**
	 * Sink methods receive only messages that already passed the level check.
	 */
	public abstract void debug(String msg);

	public abstract void debug(String msg, Throwable e);

	public abstract void info(String msg);

	public abstract void info(String msg, Throwable e);

	public abstract void warn(String msg);

	public abstract void warn(String msg, Throwable e);

	public abstract void error(String msg);

	public abstract void error(String msg, Throwable e);

	public abstract void dbdebug(String msg);

	public abstract void dbdebug(String msg, Throwable e);

	public abstract void dbinfo(String msg);

	public abstract void dbinfo(String msg, Throwable e);

	public abstract void dbwarn(String msg);

	public abstract void dbwarn(String msg, Throwable e);

	public abstract void dberror(String msg);

	public abstract void dberror(String msg, Throwable e);

	public abstract void record(String text);
}
