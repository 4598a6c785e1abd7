/*
 * Holds the frame's process-wide state in static fields: settings, logger, three thread pools, the
 * connection and processor factories, the AJData encoder, a statistics table and the class name
 * index table. initialize copies these once from a FrameInitialization, normalizing the settings
 * first, and the static accessors then hand them out. Before initialize, or after uninitialize,
 * most accessors return null. uninitialize runs the registered callbacks, shuts down the pools and
 * drops most references, after which initialize may run again.
 */
package com.aj.frame.api;

import com.aj.frame.FrameInitialization;
import com.aj.frame.FrameUninitializationCallback;
import com.aj.frame.StatisticsTable;
import com.aj.frame.api.util.DefaultStatisticsTable;
import com.aj.frame.db.jdbc.PoolzationConnectionFactor;
import com.aj.frame.encoder.ClassNameIndexTable;
import com.aj.frame.encoder.Encoder;
import com.aj.frame.encoder.impl.AJDataEncoder;
import com.aj.frame.log.AJLogger;
import com.aj.frame.log.impl.ConsoleLogger;
import com.aj.frame.processor.ProcessorFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 框架静态环境数据
 * 
 */
public class Frame {

	public static final String XCVN_DB_PATH = "${AJFrame.dbPath}";
	/**
	 * The placeholder is turned into a regular expression by backslash-escaping $, { and }, so
	 * "${AJFrame.dbPath}" becomes the pattern \$\{AJFrame.dbPath\}, usable with replaceAll; the
	 * other _REGEX constants are built the same way.
	 */
	public static final String XCVN_DB_PATH_REGEX = XCVN_DB_PATH.replaceAll("\\$", "\\\\\\$").replaceAll("\\{", "\\\\\\{")
			.replaceAll("\\}", "\\\\\\}");

	public static final String XCVN_DB_NAME = "${AJFrame.dbName}";
	public static final String XCVN_DB_NAME_REGEX = XCVN_DB_NAME.replaceAll("\\$", "\\\\\\$").replaceAll("\\{", "\\\\\\{")
			.replaceAll("\\}", "\\\\\\}");

	public static final String XCVN_APP_NAME = "${AJFrame.appName}";
	public static final String XCVN_APP_NAME_REGEX = XCVN_APP_NAME.replaceAll("\\$", "\\\\\\$")
			.replaceAll("\\{", "\\\\\\{").replaceAll("\\}", "\\\\\\}");

	public static final String XCVN_APP_VERSION = "${AJFrame.appVersion}";
	public static final String XCVN_APP_VERSION_REGEX = XCVN_APP_VERSION.replaceAll("\\$", "\\\\\\$")
			.replaceAll("\\{", "\\\\\\{").replaceAll("\\}", "\\\\\\}");

	public static final String XCVN_LOG_PATH = "${AJFrame.logPath}";
	public static final String XCVN_LOG_PATH_REGEX = XCVN_LOG_PATH.replaceAll("\\$", "\\\\\\$").replaceAll("\\{", "\\\\\\{")
			.replaceAll("\\}", "\\\\\\}");

	public static final String XCVN_CHARSET = "${AJFrame.charset}";
	public static final String XCVN_CHARSET_REGEX = XCVN_CHARSET.replaceAll("\\$", "\\\\\\$")
			.replaceAll("\\{", "\\\\\\{").replaceAll("\\}", "\\\\\\}");

	/**
	 * 设置值名称--应用程序名称
	 */
	public static final String SN_APP_NAME = "appName";
	/**
	 * 设置值名称--应用程序版本
	 */
	public static final String SN_APP_VERSION = "appVersion";
	/**
	 * 设置值名称--数据库路径
	 */
	public static final String SN_DB_PATH = "dbPath";
	/**
	 * 设置值名称--数据库名称
	 */
	public static final String SN_DB_NAME = "dbName";
	/**
	 * 设置值名称--日志路径
	 */
	public static final String SN_LOG_PATH = "logPath";
	/**
	 * 设置值名称--应用程序字符集
	 */
	public static final String SN_CHARSET = "charset";

	// ------------------------------------------------------------------------------

	/**
	 * 用来存储程序配置设置项
	 */
	private static Properties settings;

	/**
	 * 存储统计数据的统计表
	 */
	private static StatisticsTable statisticsTable;

	/**
	 * 日志记录器
	 */
	private static AJLogger logger;

	/**
	 * 应用程序的处理线程池服务
	 */
	private static ExecutorService executorForApplication;

	/**
	 * 服务的处理线程池服务
	 */
	private static ExecutorService executorForService;

	/**
	 * 框架本身的处理线程池服务
	 */
	private static ExecutorService executorForFrame;

	/**
	 * 连接工厂
	 */
	private static PoolzationConnectionFactor poolzationConnectionFactory;

	/**
	 * 业务处理类工厂
	 */
	private static ProcessorFactory procFactory;

	/**
	 * 数据处理编码/解码器
	 */
	private static AJDataEncoder ajDataEncoder;

	/**
	 ** 类索引表
	 */
	private static ClassNameIndexTable classNameIndexTable;

	/**
	 * 取出设置框架配置项
	 * 
	 * @param name 设置项名称
	 * @return 返回设置项的值，如未设置则返回空字符串
	 */
	public static String getSettingsValue(String name) {
		// Returns "" both when the frame is not initialized and when the key is missing, so
		// callers never receive null.
		String val = null;
		if (settings != null) {
			val = settings.getProperty(name);
		}
		return val == null ? "" : val;
	}

	/**
	 * 取出运行时处理数据
	 * 
	 * @return 数字统计表
	 */
	public static StatisticsTable runtimeStatisticsTable() {
		return statisticsTable;
	}

	/**
	 * 日志
	 * 
	 * @return 框架日志
	 */
	public static AJLogger log() {
		return logger;
	}

	/**
	 * 应用程序线程池
	 * 
	 * @return 应用程序线程池服务
	 */
	public static ExecutorService appThreadPool() {
		return executorForApplication;
	}

	/**
	 * 服务线程池
	 * 
	 * @return 服务线程池服务
	 */
	public static ExecutorService serviceThreadPool() {
		return executorForService;
	}

	/**
	 * 框架线程池
	 * 
	 * @return 框架线程池服务
	 */
	public static ExecutorService frameThreadPool() {
		return executorForFrame;
	}

	/**
	 * 函数返回值:取出连接工厂实例
	 * 
	 * @return 连接工厂实例; 如果还未初始化则返回为空引用
	 */
	public static PoolzationConnectionFactor connectionFactory() {
		return poolzationConnectionFactory;
	}

	/**
	 * 取出业务处理类工厂
	 * 
	 * @return
	 */
	public static ProcessorFactory processorFactory() {
		return procFactory;
	}

	/**
	 * 取出数据编码器
	 * 
	 * @return
	 */
	public static AJDataEncoder encoder() {
		return ajDataEncoder;
	}

	/**
	 * 类索引表
	 * 
	 * @return
	 */
	public static ClassNameIndexTable classNameIndexTable() {
		return classNameIndexTable;
	}

	private static boolean initialized = false;

	/**
	 * 框架初始化
	 * 
	 * @param initialization 框架初始化实现
	 */
	public static void initialize(FrameInitialization initialization) {

		// A second call is ignored until uninitialize clears the flag, so a different
		// FrameInitialization takes effect only after uninitialize.
		if (initialized) { // 避免重复初始化
			return;
		}

		// Settings are read and normalized before anything else, so that defaults such as the
		// application name are in place for the startup message.
		settings = initialization.getSettings();
		formatSettings();

		// The service pool is not configurable; it is always an unbounded cached pool.
		executorForService = Executors.newCachedThreadPool();
		executorForFrame = initialization.getFrameThreadPool();
		executorForApplication = initialization.getAppThreadPool();

		AJLogger logger = initialization.getLogger();
		if (logger != null) {
			Frame.logger = logger;
		} else {
			Frame.logger = new ConsoleLogger();
		}

		poolzationConnectionFactory = initialization.getConnectionFactory();
		procFactory = initialization.getProcessorFactory();

		// 提供了编码器时构建AJData数据格式编码器
		Encoder encoder = initialization.getEncoder();
		// Without an encoder, ajDataEncoder stays null and encoder() returns null; the filter is
		// passed on exactly as returned, null included.
		if (encoder != null) {
			ajDataEncoder = new AJDataEncoder(encoder);
			ajDataEncoder.setFilter(initialization.getAJDataEncoderFilter());
		}
		// 构建统计表
		statisticsTable = new DefaultStatisticsTable();
		classNameIndexTable = initialization.getClassNameIndexTable();

		initialized = true;

		// formatSettings has already replaced an empty name with AJFrameApp, so the message
		// normally names the application.
		String appName = getSettingsValue(SN_APP_NAME);
		if (appName != null && appName.length() > 0) {
			log().d(String.format("'%s'的AJFrame(V %s)框架完成初始化完成.", appName, getFrameVersion()));
		} else {
			log().d(String.format("'未命名应用'的AJFrame(V %s)框架完成初始化完成.", getFrameVersion()));
		}

	}

	/**
	 * Fills in defaults in place and trims the paths. Order matters because dbName falls back to
	 * the appName value already fixed above: an empty appName and no dbName give AJFrameApp for
	 * both.
	 */
	private static void formatSettings() {

		String key = SN_APP_NAME;
		String value = settings.getProperty(key);
		String defAppName = "AJFrameApp";
		if (value == null) {
			settings.put(key, defAppName);
		} else if (value.length() < 1) {
			settings.setProperty(key, defAppName);
		}

		key = SN_CHARSET;
		value = settings.getProperty(key);
		String defCharset = "UTF-8";
		if (value == null) {
			settings.put(key, defCharset);
		} else if (value.length() < 1) {
			settings.setProperty(key, defCharset);
		}

		key = SN_DB_NAME;
		value = settings.getProperty(key);
		String defDbName = settings.getProperty(SN_APP_NAME);
		if (value == null) {
			settings.put(key, defDbName);
		} else if (value.length() < 1) {
			settings.setProperty(key, defDbName);
		}

		// 去掉路径末尾的分隔符（盘符根目录除外）
		key = SN_DB_PATH;
		value = settings.getProperty(key);
		// Removes one trailing / or \ unless it is the whole string or follows a colon:
		// "/data/db/" becomes "/data/db", while "C:\" and "/" are kept, and "/a//" loses only its
		// last slash.
		if (value != null && value.length() > 0) {
			if ((value.lastIndexOf("/") == (value.length() - 1))
					|| (value.lastIndexOf("\\") == (value.length() - 1))) {
				if (value.length() > 1) {
					if (value.charAt(value.length() - 2) != ':') {
						value = value.substring(0, value.length() - 1);
						settings.setProperty(key, value);
					}
				}
			}
		}

		key = SN_LOG_PATH;
		value = settings.getProperty(key);
		// Same trailing-separator rule as dbPath.
		if (value != null && value.length() > 0) {
			if ((value.lastIndexOf("/") == (value.length() - 1))
					|| (value.lastIndexOf("\\") == (value.length() - 1))) {
				if (value.length() > 1) {
					if (value.charAt(value.length() - 2) != ':') {
						value = value.substring(0, value.length() - 1);
						settings.setProperty(key, value);
					}
				}
			}
		}

	}

	/**
	 * 取消框架初始化
	 */
	public static void uninitialize() {

		if (initialized) {

			// Callbacks run first, while the pools and settings are still available to them, and
			// are then forgotten, so each runs at most once per registration.
			synchronized (uninitCallbacks) { // 清理回调函数
				if (uninitCallbacks.size() > 0) {
					Iterator<FrameUninitializationCallback> it = uninitCallbacks.iterator();
					while (it.hasNext()) {
						FrameUninitializationCallback callback = it.next();
						callback.uninitialize();
					}
					uninitCallbacks.clear();
				}
			}

			if (executorForApplication != null) {
				// shutdown lets already submitted tasks finish but accepts no new ones; this
				// method does not wait for them.
				executorForApplication.shutdown();
				executorForApplication = null;
			}

			if (executorForService != null) {
				executorForService.shutdown();
				executorForService = null;
			}

			if (executorForFrame != null) {
				executorForFrame.shutdown();
				executorForFrame = null;
			}

			if (settings != null) {
				// Clearing empties the object returned by getSettings; with
				// FrameInitializationAbstract that is its own settings map, so a reused
				// initialization starts again with only the six keys it writes.
				settings.clear();
				settings = null;
			}

			if (ajDataEncoder != null) {
				ajDataEncoder = null;
			}

			if (poolzationConnectionFactory != null) {
				poolzationConnectionFactory = null;
			}

			if (procFactory != null) {
				procFactory = null;
			}

			// The final message goes to the current logger, which is then replaced by a console
			// logger so that log() stays usable after shutdown.
			Frame.log().d("框架清理完成.");
			if (logger != null) {
				logger = new ConsoleLogger();
			}

			initialized = false;
		}

	}

	/**
	 * A HashSet, so a callback already present by equals is not added twice, and callbacks run in
	 * no defined order.
	 */
	private static Set<FrameUninitializationCallback> uninitCallbacks = new HashSet<FrameUninitializationCallback>();

	/**
	 * 注册框架退出时的回调方法
	 * 
	 * @param callback
	 */
	public static void registUninitialization(FrameUninitializationCallback callback) {
		// Null callbacks are ignored; a callback registered while the frame is not initialized is
		// kept and runs at the next uninitialize that follows an initialize.
		if (callback != null) {
			synchronized (uninitCallbacks) {
				uninitCallbacks.add(callback);
			}
		}
	}

	/**
	 * 框架版本号
	 */
	public final static String frameVersion = "1.0b18";

	/**
	 * 返回框架版本号
	 * 
	 * @return
	 */
	public static String getFrameVersion() {
		return frameVersion;
	}

}
