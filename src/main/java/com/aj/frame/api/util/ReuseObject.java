package com.aj.frame.api.util;

/**
 * 可重利用的池对象
 */
public interface ReuseObject
{
	/**
	 * 取出使用时恢复现场
	 * 
	 * @throws Exception
	 */
	public void initialize() throws Exception;

	/**
	 * 放入空闲列表时清理现场
	 */
	public void uninitialize();
}
