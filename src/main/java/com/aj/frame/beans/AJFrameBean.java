package com.aj.frame.beans;

/**
 * 框架业务Bean接口，用于显示关键字段
 *
 */
public interface AJFrameBean {

	/**
	 * 关键字段值
	 * @return
	 */
	public String[] importantFieldValues();

}
