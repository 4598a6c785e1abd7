/*
 * Bean-style base for FrameInitialization that holds the six basic setting strings, the two thread
 * counts, and the encoder, filter, index table and processor factory given through setters, and
 * returns them to Frame.initialize. getConnectionFactory and getLogger are left to subclasses.
 * Setters must run before Frame.initialize, because the frame reads the pools and settings only
 * once, there.
 */
package com.aj.frame;

import com.aj.frame.api.Frame;
import com.aj.frame.encoder.AJDataEncoderFilter;
import com.aj.frame.encoder.ClassNameIndexTable;
import com.aj.frame.encoder.Encoder;
import com.aj.frame.processor.ProcessorFactory;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 框架初始化类抽象类
 */
public abstract class FrameInitializationAbstract implements FrameInitialization {

	private String appName = "";
	private String appVersion = "";
	private String dbPath = "";
	private String dbName = "";
	private String logPath = "";
	private String charset = "UTF-8";

	private AJDataEncoderFilter aJDataEncoderFilter;
	
	private Properties settings;

	private ProcessorFactory processorFactory;

	private Encoder encoder;

	private ClassNameIndexTable classNameIndexTable;

	/**
	 * The default is twenty threads per available processor, so 8 processors give 160; a value of
	 * zero or less selects an unbounded cached pool instead.
	 */
	private int appThreads = Runtime.getRuntime().availableProcessors() * 20;
	private int frameThreads = Runtime.getRuntime().availableProcessors() * 20;

	public int getFrameThreads() {
		return frameThreads;
	}

	public void setFrameThreads(int frameThreads) {
		this.frameThreads = frameThreads;
	}

	/**
	 * The first call keeps the passed Properties object itself; later calls copy its entries into
	 * that object, overwriting keys that already exist.
	 */
	public void setSettings(Properties settings) {
		if (this.settings != null) {
			this.settings.putAll(settings);
		} else {
			this.settings = settings;
		}

	}

	public void setProcessorFactory(ProcessorFactory factory) {
		this.processorFactory = factory;
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setClassNameIndexTable(ClassNameIndexTable table) {
		this.classNameIndexTable = table;
	}

	public void setAJDataEncoderFilter(AJDataEncoderFilter filter) {
		this.aJDataEncoderFilter = filter;
	}

	public int getAppThreads() {
		return appThreads;
	}

	public void setAppThreads(int appThreads) {
		this.appThreads = appThreads;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public AJDataEncoderFilter getAJDataEncoderFilter() {
		return aJDataEncoderFilter;
	}

	@Override
	public Encoder getEncoder() {
		return encoder;
	}

	@Override
	public ClassNameIndexTable getClassNameIndexTable() {
		return classNameIndexTable;
	}

	@Override
	public ExecutorService getAppThreadPool() {
		// Every call builds a new pool that the caller owns and must shut down; Frame.initialize
		// calls it once and shuts the pool down in uninitialize.
		if (appThreads > 0) {
			return Executors.newFixedThreadPool(appThreads);
		} else {
			return Executors.newCachedThreadPool();
		}
	}

	@Override
	public ExecutorService getFrameThreadPool() {
		if (frameThreads > 0) {
			return Executors.newFixedThreadPool(frameThreads);
		} else {
			return Executors.newCachedThreadPool();
		}
	}

	public ProcessorFactory getProcessorFactory() {
		return processorFactory;
	}

	public Properties getSettings() {

		// The six field values are written over any same-named keys on each call, so setAppName
		// and the like win over entries from setSettings; left at its default, appName becomes the
		// empty string, which Frame.formatSettings then replaces.
		if (settings == null) {
			settings = new Properties();
		}

		settings.put(Frame.SN_APP_NAME, appName);
		settings.put(Frame.SN_APP_VERSION, appVersion);
		settings.put(Frame.SN_CHARSET, charset);
		settings.put(Frame.SN_DB_NAME, dbName);
		settings.put(Frame.SN_DB_PATH, dbPath);
		settings.put(Frame.SN_LOG_PATH, logPath);

		return settings;
	}
	
}
