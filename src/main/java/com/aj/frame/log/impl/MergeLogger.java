/*
 * Fans every logging and configuration call out to two child loggers, calling the first and then
 * the second with the same arguments. Children whose formator is a DefaultLogMessageFormator are
 * switched to one shared DefaultLogMessageFormator(6) held here. getMessageFormator returns that
 * shared instance, or null when neither child used one.
 */
package com.aj.frame.log.impl;

import com.aj.frame.log.AJLogger;
import com.aj.frame.log.LogMessageFormator;

/**
 * 合并的日志记录器，
 * 用于同时使用两个不同的记录器进行日志记录。
 * 本记录器的格式化器取决于子记录器的格式化器。
 * 子记录器中存在一个不少数据结构相同的记录器（例如都是{@link DefaultLogMessageFormator}）则共用一个格式化器。
 * @see DefaultLogMessageFormator
 * */
public class MergeLogger implements AJLogger {
	private LogMessageFormator formator;
	private AJLogger logger1,logger2;
	public AJLogger getLogger1() {
		return logger1;
	}
	public void setLogger1(AJLogger logger1) {
		this.logger1 = logger1;
		// Reuses the shared formator if one already exists, so a replacement child joins the same
		// instance as the other child; a child with a different formator type keeps its own.
		if(this.logger1.getMessageFormator() instanceof DefaultLogMessageFormator){
			if(formator==null){
				formator = new DefaultLogMessageFormator(6);
			}
			this.logger1.setMessageFormator(formator);
		}
	}
	public AJLogger getLogger2() {
		return logger2;
	}
	public void setLogger2(AJLogger logger2) {
		this.logger2 = logger2;
		if(this.logger2.getMessageFormator() instanceof DefaultLogMessageFormator){
			if(formator==null){
				formator = new DefaultLogMessageFormator(6);
			}
			this.logger2.setMessageFormator(formator);
		}
	}
	/**
	 * 创建合并的记录器。
	 * */
	public MergeLogger(AJLogger logger1, AJLogger logger2) {
		super();
		this.logger1 = logger1;
		this.logger2 = logger2;
		if(this.logger1.getMessageFormator() instanceof DefaultLogMessageFormator){
			// The field is always null at this point, so the first child's default formator is
			// replaced unconditionally here, and the second check reuses the new instance.
			formator = new DefaultLogMessageFormator(6);
			this.logger1.setMessageFormator(formator);
		}
		if(this.logger2.getMessageFormator() instanceof DefaultLogMessageFormator){
			if(formator==null){
				formator = new DefaultLogMessageFormator(6);
			}
			this.logger2.setMessageFormator(formator);
		}
	}
	@Override
	public AJLogger setLevel(int level) {
		logger1.setLevel(level);
		logger2.setLevel(level);
		return this;
	}
	@Override
	public AJLogger setMessageFormator(LogMessageFormator formator) {
		// Children receive the given formator directly; the shared field read by
		// getMessageFormator is left unchanged.
		logger1.setMessageFormator(formator);
		logger2.setMessageFormator(formator);
		return this;
	}
	@Override
	public AJLogger setRecordEnable(boolean enable) {
		logger1.setRecordEnable(enable);
		logger2.setRecordEnable(enable);
		return this;
	}
	@Override
	public boolean getRecordEnable() {
		// True only when both children have recording enabled; if either is off, the merged logger
		// reports false even though the other may still record.
		if(logger1.getRecordEnable() && logger2.getRecordEnable()){
			return true;
		}
		return false;
	}
	@Override
	public void d(String msg) {
		// Each message goes to logger1 first; if that call throws, logger2 does not receive the
		// message.
		logger1.d(msg);
		logger2.d(msg);
	}
	@Override
	public void d(String msg, Throwable e) {
		logger1.d(msg,e);
		logger2.d(msg,e);
	}
	@Override
	public void i(String msg) {
		logger1.i(msg);
		logger2.i(msg);
	}
	@Override
	public void i(String msg, Throwable e) {
		logger1.i(msg,e);
		logger2.i(msg,e);
	}
	@Override
	public void w(String msg) {
		logger1.w(msg);
		logger2.w(msg);
	}
	@Override
	public void w(String msg, Throwable e) {
		logger1.w(msg,e);
		logger2.w(msg,e);
	}
	@Override
	public void e(String msg) {
		logger1.e(msg);
		logger2.e(msg);
	}
	@Override
	public void e(String msg, Throwable e) {
		logger1.e(msg,e);
		logger2.e(msg,e);
	}
	@Override
	public void dbd(String msg) {
		logger1.dbd(msg);
		logger2.dbd(msg);
	}
	@Override
	public void dbd(String msg, Throwable e) {
		logger1.dbd(msg,e);
		logger2.dbd(msg,e);
	}
	@Override
	public void dbi(String msg) {
		logger1.dbi(msg);
		logger2.dbi(msg);
	}
	@Override
	public void dbi(String msg, Throwable e) {
		logger1.dbi(msg,e);
		logger2.dbi(msg,e);
	}
	@Override
	public void dbw(String msg) {
		logger1.dbw(msg);
		logger2.dbw(msg);
	}
	@Override
	public void dbw(String msg, Throwable e) {
		logger1.dbw(msg,e);
		logger2.dbw(msg,e);
	}
	@Override
	public void dbe(String msg) {
		logger1.dbe(msg);
		logger2.dbe(msg);		
	}
	@Override
	public void dbe(String msg, Throwable e) {
		logger1.dbe(msg,e);
		logger2.dbe(msg,e);
	}
	@Override
	public void r(String text) {
		logger1.r(text);
		logger2.r(text);		
	}
	
	@Override
	public LogMessageFormator getMessageFormator() {
		return formator;
	}
	
}
