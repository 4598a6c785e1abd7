/*
 * Checked exception for a transport channel operation that timed out, with or without a message.
 */
package com.aj.frame.net;

/**
 * 传输通道超时异常
 */
public class TransportChannelTimeoutException extends Exception {
	private static final long serialVersionUID = 74593580523585031L;

	public TransportChannelTimeoutException() {
		super();
	}

	public TransportChannelTimeoutException(String message) {
		super(message);
	}
}
