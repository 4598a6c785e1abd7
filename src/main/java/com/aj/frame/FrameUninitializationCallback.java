package com.aj.frame;

/**
 * 框架退出时的回调接口
 */
public interface FrameUninitializationCallback {

	/**
	 * 框架退出时调用
	 */
	public void uninitialize();

}
