/*
 * Checked exception for the messaging framework, carrying only a text message.
 */
package com.welterio.message.exception;

/**
 * <p>
 * 框架定义的异常
 *
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 6210091962303561226L;

	/**
	 * @param message
	 */
	public MessageException(String message) {
		// Hands the text to Exception so getMessage returns it.
		super(message);
	}

	private String msg;
	
	
}
