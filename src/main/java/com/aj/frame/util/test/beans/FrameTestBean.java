/*
 * Serializable payload for the frame's built-in test processor. A request carries a key and bytes
 * and asks how many beans to return, how many bytes each should carry, how long to sleep and
 * whether to return partial data. The reply carries info. Key and bytes survive an AJDataEncoder
 * round trip.
 */
package com.aj.frame.util.test.beans;

import java.io.Serializable;

/**
 * 框架内置测试处理器的输入和返回Bean
 * 
 */
public class FrameTestBean implements Serializable {
	private static final long serialVersionUID = 3391826475019283746L;

	/**
	 * 测试密钥
	 */
	private String key;
	/**
	 * 返回信息，框架版本
	 */
	private String info;
	/**
	 * 字节数据
	 */
	private byte[] bytes;
	/**
	 * 要求返回的Bean个数
	 */
	private int returnBeanNumber;
	/**
	 * 要求每个返回Bean携带的字节数
	 */
	private int returnByteNumber;
	/**
	 * 处理器执行的等待时长，单位毫秒
	 */
	private long sleepTime;
	/**
	 * 是否返回部分数据
	 */
	private boolean partialTestMode;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to it show in the bean.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Keeps the given array reference; later changes by the caller show in the bean.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getReturnBeanNumber() {
		return returnBeanNumber;
	}

	public void setReturnBeanNumber(int returnBeanNumber) {
		this.returnBeanNumber = returnBeanNumber;
	}

	public int getReturnByteNumber() {
		return returnByteNumber;
	}

	public void setReturnByteNumber(int returnByteNumber) {
		this.returnByteNumber = returnByteNumber;
	}

	public long getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}

	public boolean isPartialTestMode() {
		return partialTestMode;
	}

	public void setPartialTestMode(boolean partialTestMode) {
		this.partialTestMode = partialTestMode;
	}
}
