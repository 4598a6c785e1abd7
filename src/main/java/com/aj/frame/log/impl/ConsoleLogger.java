/*
 * Prints each log call to standard output as the level word, a space and the message run through
 * the inherited formator, for example "WARN " followed by the formatted text. The db variants
 * differ only by their prefix, such as "DBERROR", so database messages are told apart by that word
 * alone. When a throwable is passed, its stack trace is printed after the message line.
 */
package com.aj.frame.log.impl;

import com.aj.frame.log.AJLoggerAbstract;

/**
 * 在控制台打印日志的记录器
 * */
public class ConsoleLogger extends AJLoggerAbstract{
	
	@Override
	public void debug(String msg) {
		System.out.println("DEBUG "+ formator.formatMessage(msg));
	}

	@Override
	public void debug(String msg, Throwable e) {
		System.out.println("DEBUG "+ formator.formatMessage(msg));
		if(e != null){
			// Throwable.printStackTrace() writes to standard error, not standard output, so the
			// trace and the message line go to separate streams and may appear out of order in a
			// combined console.
			e.printStackTrace();
		}
	}

	@Override
	public void info(String msg) {
		System.out.println("INFO "+ formator.formatMessage(msg));
	}

	@Override
	public void info(String msg, Throwable e) {
		System.out.println("INFO "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void warn(String msg) {
		System.out.println("WARN "+ formator.formatMessage(msg));
	}

	@Override
	public void warn(String msg, Throwable e) {
		System.out.println("WARN "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void error(String msg) {
		System.out.println("ERROR "+ formator.formatMessage(msg));
	}

	@Override
	public void error(String msg, Throwable e) {
		System.out.println("ERROR "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void dbdebug(String msg) {
		System.out.println("DBDEBUG "+ formator.formatMessage(msg));
	}

	@Override
	public void dbdebug(String msg, Throwable e) {
		System.out.println("DBDEBUG "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void dbinfo(String msg) {
		System.out.println("DBINFO "+ formator.formatMessage(msg));
	}

	@Override
	public void dbinfo(String msg, Throwable e) {
		System.out.println("DBINFO "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void dbwarn(String msg) {
		System.out.println("DBWARN "+ formator.formatMessage(msg));
	}

	@Override
	public void dbwarn(String msg, Throwable e) {
		System.out.println("DBWARN "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void dberror(String msg) {
		System.out.println("DBERROR "+ formator.formatMessage(msg));
	}

	@Override
	public void dberror(String msg, Throwable e) {
		System.out.println("DBERROR "+ formator.formatMessage(msg));
		if(e != null){
			e.printStackTrace();
		}
	}

	@Override
	public void record(String text) {
		// Record text skips both the level prefix and the formator and is printed exactly as
		// given, with println adding the line end.
		System.out.println(text);
	}
	
}
