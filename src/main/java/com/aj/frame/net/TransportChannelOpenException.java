/*
 * Checked exception for a transport channel that fails to open, with or without a message.
 */
package com.aj.frame.net;

/**
 * 传输通道打开异常
 */
public class TransportChannelOpenException extends Exception {
	private static final long serialVersionUID = 123006543699019485L;

	public TransportChannelOpenException() {
		super();
	}

	public TransportChannelOpenException(String message) {
		super(message);
	}
}
