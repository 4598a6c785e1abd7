/*
 * Call data carrying result code c and message m; AJDataEncoder.decode builds AJOutData when a
 * CallResult sits in the call-data slot.
 */
package com.aj.frame.beans;

/**
 * 调用结果
 *
 */
public class CallResult extends CallData {
	private static final long serialVersionUID = 6603915284076523412L;

	/**
	 * 结果码
	 */
	private int c;
	/**
	 * 结果信息
	 */
	private String m;

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

}
