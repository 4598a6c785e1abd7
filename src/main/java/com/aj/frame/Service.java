package com.aj.frame;

/**
 * 服务接口
 * 
 */
public interface Service {

	/**
	 * 服务状态
	 */
	public enum ServiceState {
		/**
		 * Constants are used as spelled, and renaming one changes what Enum.name() and valueOf()
		 * return.
		 */
		Starting, Ruing, Stoping, Stoped, Pausing, Paused, Restarting, StopedForRestart
	}

	/**
	 * 开始服务
	 */
	public Service start();

	/**
	 * 停止服务
	 */
	public Service stop();

	/**
	 * 暂停服务
	 */
	public Service pause();

	/**
	 * 重启服务
	 */
	public Service restart();

	/**
	 * 检索服务状态
	 * 
	 * @return
	 */
	public ServiceState state();

	/**
	 * 检索服务运行开始时间
	 * 
	 * @return
	 */
	public long startTime();

	/**
	 * 检索服务停止时间
	 * 
	 * @return
	 */
	public long stopTime();

}
