/*
 * Call data for an internal request, naming the source processor spid and the target processor
 * tpid.
 */
package com.aj.frame.beans;

/**
 * 内部请求的调用标签
 *
 */
public class CallTag extends CallData {
	private static final long serialVersionUID = 4127380725961468310L;

	/**
	 * 源处理器Id
	 */
	private String spid;
	/**
	 * 目标处理器Id
	 */
	private String tpid;

	/**
	 * Every tag built here takes its call id from callIdGen at construction, so no caller has to
	 * set one.
	 */
	public CallTag() {
		setCid(callIdGen());
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

}
