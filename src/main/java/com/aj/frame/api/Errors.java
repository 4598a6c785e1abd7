/*
 * Integer result codes grouped by area, each area counting down from its own base, plus
 * non-negative status codes for success and for partial or progress results; getMessage maps a
 * code to its Chinese description.
 */
package com.aj.frame.api;

/**
 * 错误号常量定义类
 */
public class Errors {

	protected final static int Err_Base = -20000;

	/**
	 * Zero and the small positive values are statuses rather than failures; every failure code in
	 * the nested classes is negative.
	 */
	public final static int Ok = 0;
	public final static int Partial = 1;
	public final static int Message = 2;
	public final static int Warn = 3;
	public final static int UpdateProgress = 4;

	/**
	 * 系统
	 * 
	 */
	public static final class Sys {

		/**
		 * Each nested class shadows the outer base with its own, so a code is the base minus an
		 * index: Sys.ConfigError is -1000 - 3 = -1003.
		 */
		private final static int Err_Base = -1000;

		public final static int Unknown = Err_Base - 1;
		public final static int Timeout = Err_Base - 2;
		public final static int ConfigError = Err_Base - 3;

	}

	/**
	 * 网络
	 * 
	 */
	public static final class Net {

		private final static int Err_Base = -2000;

		public final static int Unknown = Err_Base - 1; // 未知
		public final static int Timeout = Err_Base - 2; // 超时
		public final static int Connect = Err_Base - 3; // 连接
		public final static int IoException = Err_Base - 4; // 异常

	}

	/**
	 * 数据库
	 * 
	 */
	public static final class Db {

		private final static int Err_Base = -3000;

		public final static int Unknown = Err_Base - 1; // 未知
		public final static int Timeout = Err_Base - 2; // 超时
		public final static int SqlTimeout = Err_Base - 3; // SQL超时

	}

	/**
	 * 框架
	 * 
	 */
	public static final class Frame {

		private final static int Err_Base = -4000;

		public final static int Unknown = Err_Base - 1; // 未知
		public final static int Timeout = Err_Base - 2; // 超时

	}

	/**
	 * 处理
	 * 
	 */
	public static final class Proc {

		private final static int Err_Base = -5000;

		public final static int Unknown = Err_Base - 1; // 未知错误
		public final static int Timeout = Err_Base - 2; // 超时
		public final static int Canceled = Err_Base - 3; // 取消
		public final static int NotImplemented = Err_Base - 4; // 未实现
		public final static int InvalidBeans = Err_Base - 5; // 无BEANS
		public final static int Null = Err_Base - 6; // 为空
		public final static int Security = Err_Base - 7; // 安全

	}

	/**
	 * 应用程序
	 * 
	 */
	public static final class App {

		private final static int Err_Base = -10000;

		public final static int Unknown = Err_Base - 1; // 未知
		public final static int Timeout = Err_Base - 2; // 超时

	}

	public static String getMessage(int err) {


		// Switch labels need compile-time constants, which these static final ints are; two codes
		// with equal values would not compile, so the bases must keep the areas apart.
		switch (err) {

		case Sys.Unknown:
			return "系统未知错误";
		case Sys.Timeout:
			return "系统访问超时";
		case Sys.ConfigError:
			return "系统配置错误";

		case Net.Unknown:
			return "网络未知错误";
		case Net.Timeout:
			return "网络超时";
		case Net.Connect:
			return "网络连接错误";
		case Net.IoException:
			return "网络数据传输错误";

		case Db.Unknown:
			return "数据库访问未知错误";
		case Db.Timeout:
			return "数据库连接超时";
		case Db.SqlTimeout:
			return "数据库执行SQL超时";

		case Frame.Unknown:
			return "框架未知错误";
		case Frame.Timeout:
			return "框架超时";

		case Proc.Unknown:
			return "业务处理未知错误";
		case Proc.Timeout:
			return "业务处理超时";
		case Proc.Canceled:
			return "业务处理过程被取消";
		case Proc.NotImplemented:
			return "未实现的业务";
		case Proc.InvalidBeans:
			return "未指定有效业务Bean对象";
		case Proc.Null:
			return "没有符合条件的数据";
		case Proc.Security:
			return "因安全原因拒绝访问";

		case App.Unknown:
			return "应用程序未知错误";
		case App.Timeout:
			return "应用程序处理超时";

		case Errors.Ok:
			return "成功";
		case Errors.Partial:
			return "后续数据待返回";
		// Message, Warn and UpdateProgress yield only a label ending in a full-width colon rather
		// than a full sentence.
		case Errors.Message:
			return "消息：";
		case Errors.Warn:
			return "警告：";
		case Errors.UpdateProgress:
			return "进度：";
		// Any code not listed, including Errors.Err_Base itself, yields an empty string rather
		// than null; for example -2005 returns "".
		default:
			return "";
		}

	}

}
