/*
 * Appends log entries to up to three files: a general log, a database log for the db methods, and
 * a record file for raw text. Each path is built by filling in the application-name and log-path
 * placeholders from settings, and any file already at that path is deleted when it is set, so a
 * new logger starts with empty files. setLogFile lets the database and record files fall back to
 * the general file while they are still unset. Every entry is written by opening the file in
 * append mode, writing the bytes in the chosen charset and closing it again.
 */
package com.aj.frame.log.impl;

import com.aj.frame.api.F;
import com.aj.frame.log.AJLoggerAbstract;
import com.aj.frame.util.StringReplacetor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 在文件中记录日志的记录器
 * */
public class FileLogger extends AJLoggerAbstract {
	private String charset = "UTF-8";
	private File logFile ;
	private File dbLogFile;
	private File recordFile;
	
	/**
	 * Deletes any existing file at the path, so its earlier contents are lost, and creates the
	 * missing parent folders of the absolute path so the first append can open the file.
	 */
	private File initLogFile(String fileName){
		File file = new File(fileName);
		file.delete();
		file.getAbsoluteFile().getParentFile().mkdirs();
		return file;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	/**
	 * 设置日志文件名称路径
	 * @param logFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * */
	public FileLogger setLogFile(String logFile) {
		// The log path and application name settings are passed with their placeholders to
		// StringReplacetor, and its toString() becomes the final path.
		String logPath = F.getSettingsValue(F.SN_LOG_PATH);
		String appName = F.getSettingsValue(F.SN_APP_NAME);
		StringReplacetor ssr = new StringReplacetor(logFile,new String[]{F.XCVN_APP_NAME_REGEX,F.XCVN_LOG_PATH_REGEX},new String[]{appName,logPath});
		this.logFile= initLogFile(ssr.toString());
		// The fallback only fills unset targets, so a database or record file set beforehand keeps
		// its own path; otherwise they share this same File object, and therefore the same lock in
		// writeToFile.
		if(dbLogFile==null){
			dbLogFile = this.logFile;
		}
		if(recordFile==null){
			recordFile = this.logFile;
		}
		return this;
	}
	/**
	 * 设置数据库日志记录器专用日志文件名称路径
	 * @param dbLogFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * */
	public FileLogger setDbLogFile(String dbLogFile) {
		// An empty or null path clears the database file; if setLogFile runs afterwards, as in the
		// constructors, the general log file is filled in instead, but if it was already run,
		// database entries are dropped.
		if(dbLogFile==null||dbLogFile.length()<=0){
			this.dbLogFile = null;
		}else{
			String logPath = F.getSettingsValue(F.SN_LOG_PATH);
			String appName = F.getSettingsValue(F.SN_APP_NAME);
			StringReplacetor ssr = new StringReplacetor(dbLogFile,new String[]{F.XCVN_APP_NAME_REGEX,F.XCVN_LOG_PATH_REGEX},new String[]{appName,logPath});
			this.dbLogFile= initLogFile(ssr.toString());
		}
		return this;
	}	
	/**
	 * 设置记录文件记录器专用日志文件名称路径
	 * @param recordFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * */
	public FileLogger setRecordFile(String recordFile) {
		// Same rule as setDbLogFile: empty or null clears the target, and only a later setLogFile
		// call makes it share the general file.
		if(recordFile==null||recordFile.length()<1){
			this.recordFile = null;
		}else{
			String logPath = F.getSettingsValue(F.SN_LOG_PATH);
			String appName = F.getSettingsValue(F.SN_APP_NAME);
			StringReplacetor ssr = new StringReplacetor(recordFile,new String[]{F.XCVN_APP_NAME_REGEX,F.XCVN_LOG_PATH_REGEX},new String[]{appName,logPath});
			this.recordFile= initLogFile(ssr.toString());
		}
		return this;
	}
	/**
	 * 初始化记录日志的记录器。文件名等信息从通用配置文件读取
	 * */
	public FileLogger() {
		String charset = F.getSettingsValue(F.SN_CHARSET);
		if(charset.length()>0){
			setCharset(charset);
		}
		String logPath = F.getSettingsValue(F.SN_LOG_PATH);
		String appName = F.getSettingsValue(F.SN_APP_NAME);
		// For example, a log path of "logs" and an application name of "demo" give logs/demo.log,
		// logs/demo.db.log and logs/demo.record.log.
		String logFile = logPath+"/"+appName;
		setRecordFile(logFile+".record.log");
		setDbLogFile(logFile+".db.log");
		setLogFile(logFile+".log");
	}
	/**
	 * 初始化记录日志的记录器。使用默认字符集
	 * @param logFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * */
	public FileLogger(String logFile) {
		setLogFile(logFile);
	}
	/**
	 * 初始化记录日志的记录器
	 * @param logFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 *  <li>如果不指定下面的{@link #FileLogger(String, String, String)}方法中其他文件路径则替换后的与本文件共用</li>
	 * </ul>
	 * @param charset 日志文件字符集
	 * */
	public FileLogger(String logFile, String charset) {
		setLogFile(logFile);
		setCharset(charset);
	}
	/**
	 * 初始化记录日志的记录器
	 * @param logFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 *  <li>如果不指定下面的{@link #FileLogger(String, String, String)}方法中其他文件路径则替换后的与本文件共用</li>
	 * </ul>
	 * @param recordFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * @param charset 日志文件字符集
	 * */
	public FileLogger(String logFile, String recordFile, String charset) {
		// The record path is set before setLogFile so that an empty value falls back to the
		// general file; the database file always shares the general file in this constructor.
		setRecordFile(recordFile);
		setLogFile(logFile);
		setCharset(charset);
	}
	/**
	 * 初始化记录日志的记录器
	 * @param logFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 *  <li>如果不指定下面的{@link #FileLogger(String, String, String)}方法中其他文件路径则替换后的与本文件共用</li>
	 * </ul>
	 * @param recordFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * @param dbLogFile <ul>
	 * 	<li>可以直接指定为绝对路径，例如：C:\logs\app.log</li>
	 *  <li>{@link F#XCVN_APP_NAME_REGEX}：应用程序名称占位符</li>
	 *  <li>{@link F#XCVN_LOG_PATH_REGEX}：日志文件路径占位符</li>
	 * </ul>
	 * @param charset 日志文件字符集
	 * */
	public FileLogger(String logFile, String recordFile, String dbLogFile, String charset) {
		// The general file is set last: an empty or null database or record path first clears that
		// target, and setLogFile then points it at the general file instead of leaving those
		// entries dropped.
		setDbLogFile(dbLogFile);
		setRecordFile(recordFile);
		setLogFile(logFile);
		setCharset(charset);
	}
	
	
	/**
	 * Opens the file in append mode for each entry and closes it in finally, so nothing stays open
	 * between calls; the lock is on the File object, so threads writing through the same object do
	 * not interleave. IO and charset errors are printed to standard error and the entry is lost
	 * without the caller knowing.
	 */
	private void writeToFile(String logString,File logFile){
		try {
			synchronized(logFile){
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logFile,true));
				try {
					bos.write(logString.getBytes(charset));
				} finally {
					bos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void writeToFile(File file,String level,String fmsg,Throwable e){
		// A null target, such as a database file cleared after construction, drops the entry
		// silently.
		if(file==null){
			return;
		}
		// An entry is "LEVEL,message" ended by CRLF; with a throwable, its toString() and each
		// stack frame as a tab-indented "at" line follow, also CRLF-ended. For example, error("x",
		// e) with one frame gives three lines: "ERROR,<formatted x>", e.toString() and "\tat
		// <frame>". Causes of the throwable are not written.
		StringBuilder buff = new StringBuilder();
		buff.append(level);
		buff.append(",");
		buff.append(fmsg);
		buff.append("\r\n");
		if(e!=null){
			buff.append(e);
			buff.append("\r\n");
			StackTraceElement[] trace = e.getStackTrace();
			for(int i = 0;i<trace.length;i++){

				buff.append("\tat ");
				buff.append(trace[i]);
				buff.append("\r\n");
			}
		}
		writeToFile(buff.toString(),file);
	}
	

	@Override
	public void debug(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"DEBUG",fmsg,null);
	}

	@Override
	public void debug(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"DEBUG",fmsg,e);
	}

	@Override
	public void info(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"INFO",fmsg,null);
	}

	@Override
	public void info(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"INFO",fmsg,e);
	}

	@Override
	public void warn(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"WARN",fmsg,null);
	}

	@Override
	public void warn(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"WARN",fmsg,e);
	}

	@Override
	public void error(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"ERROR",fmsg,null);
	}

	@Override
	public void error(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(logFile,"ERROR",fmsg,e);
	}

	@Override
	public void dbdebug(String msg) {
		String fmsg = formator.formatMessage(msg);
		// Database entries use the same level words as general ones; only the target file tells
		// them apart, and when it shares the general file they cannot be distinguished.
		writeToFile(dbLogFile,"DEBUG",fmsg,null);
	}

	@Override
	public void dbdebug(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"DEBUG",fmsg,e);
	}

	@Override
	public void dbinfo(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"INFO",fmsg,null);
	}

	@Override
	public void dbinfo(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"INFO",fmsg,e);
	}

	@Override
	public void dbwarn(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"WARN",fmsg,null);
	}

	@Override
	public void dbwarn(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"WARN",fmsg,e);
	}

	@Override
	public void dberror(String msg) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"ERROR",fmsg,null);
	}

	@Override
	public void dberror(String msg, Throwable e) {
		String fmsg = formator.formatMessage(msg);
		writeToFile(dbLogFile,"ERROR",fmsg,e);
	}

	@Override
	public void record(String text) {
		// Record text bypasses the formator and gets no level or line end, so callers must add
		// their own separators.
		writeToFile(text,recordFile);
	}
}
