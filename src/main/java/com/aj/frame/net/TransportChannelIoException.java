/*
 * Checked exception for a transport channel input/output failure, with or without a message.
 */
package com.aj.frame.net;

/**
 * 传输通道IO异常
 */
public class TransportChannelIoException extends Exception {
	private static final long serialVersionUID = 79432272735374108L;

	public TransportChannelIoException() {
		super();
	}

	public TransportChannelIoException(String message) {
		super(message);
	}
}
