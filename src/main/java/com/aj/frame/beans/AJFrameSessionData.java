/*
 * Session data that adds one gid string to SessionDataBase; gid survives an AJDataEncoder round
 * trip.
 */
package com.aj.frame.beans;

/**
 * 框架会话数据
 *
 */
public class AJFrameSessionData extends SessionDataBase {
	private static final long serialVersionUID = 2938475610293847561L;

	private String gid;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

}
