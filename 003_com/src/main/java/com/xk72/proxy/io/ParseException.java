package com.xk72.proxy.io;

/**
 * A chunk length or other framing in an HTTP stream could not be read.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
