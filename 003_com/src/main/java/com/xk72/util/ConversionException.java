package com.xk72.util;

/**
 * A string could not be converted to the wanted type.
 */
public class ConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConversionException(Throwable cause) {
		super(cause);
	}

	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
