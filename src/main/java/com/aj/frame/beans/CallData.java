/*
 * Holds one call's ID string and generates four-digit call IDs from a counter shared by all
 * instances.
 */
package com.aj.frame.beans;

import java.io.Serializable;

/**
 * 调用过程的帮助工具类
 *
 */
public class CallData implements Serializable {
	private static final long serialVersionUID = 1220542027077944379L;

	// 调用序号，循环于 0000-9999
	private static short cidSerial = 0;
	private static final Object cidSerialSync = new Object();
	/**
	 * Increments under a lock, wraps from 10000 to 0 and pads to four digits. The first call gives
	 * "0001", the call after 9999 gives "0000", and 42 gives "0042".
	 */
	public static String callIdGen() {
		String cid = null;
		synchronized(cidSerialSync) {
			cidSerial += 1;
			if( cidSerial >= 10000 ) {
				cidSerial = 0;
			}
			if( cidSerial < 10 ) {
				cid = "000" + cidSerial;
			} else if( cidSerial < 100 ) {
				cid = "00" + cidSerial;
			} else if( cidSerial < 1000 ) {
				cid = "0" + cidSerial;
			} else {
				cid = "" + cidSerial;
			}
		}
		return cid;
	}

	/**
	 * 本次调用ID
	 */
	private String cid;


	public CallData() {
	}

	/**
	 * 获取本次调用ID
	 * @return
	 */
	public String getCid() {
		return cid;
	}

	/**
	 * 设置本次调用ID
	 * @param cid
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("'").append(getCid()).append("'");
		return sb.toString();
	}

}
