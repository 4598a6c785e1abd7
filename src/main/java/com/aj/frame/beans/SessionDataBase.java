/*
 * Holds a session id and a client id, and gives each new instance a random four-digit session id.
 */
package com.aj.frame.beans;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 会话基类，继承者需要完成会话标识号存储等必要操作
 *
 */
public class SessionDataBase implements Serializable {
	private static final long serialVersionUID = 5610752289745982954L;

	private static Random idRandom = new SecureRandom();

	private String sid; // 个性化的sesisonid
	private String ci; // client connect id/cookie id

	public static String sessionIdGen() {
		// The remainder of a random long lies in -9999..9999. Negatives are flipped, so -42
		// becomes 42, which is then padded to "0042".
		long sidval = (idRandom.nextLong()) % 10000;
		if (sidval < 0) {
			sidval *= -1;
		}

		if (sidval < 10) {
			return "000" + sidval;
		} else if (sidval < 100) {
			return "00" + sidval;
		} else if (sidval < 1000) {
			return "0" + sidval;
		} else {
			return "" + sidval;
		}
	}

	public String getCi() {
		return ci;
	}
	public void setCi(String ci) {
		this.ci = ci;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}

	public SessionDataBase() {
		setSid(sessionIdGen());
	}

	@Override
	public String toString() {
		// A null client id prints as an empty string, for example '0042',''.
		return String.format("'%s','%s'", getSid(), (getCi() == null ? ""
				: getCi()));
	}
}
