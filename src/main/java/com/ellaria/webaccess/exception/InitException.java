package com.ellaria.webaccess.exception;

/**
 * Thrown when a webaccess component cannot be set up or cannot do its work.
 */
public class InitException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitException(String message, Throwable cause) {
		super(message, cause);
	}
}
