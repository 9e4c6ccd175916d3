package com.ellaria.webaccess.exception;

/**
 * An error of the webaccess library, identified by its code (e.g. PDIPTL957), which leads its
 * message: "PDIPTL957: text".
 */
public class DTKException extends InitException {

	private static final long serialVersionUID = 1L;

	public DTKException(String code, String message) {
		this(code, message, null, null);
	}

	/**
	 * @param params values of the message, none so far (callers pass null)
	 */
	public DTKException(String code, String message, Object[] params, Throwable cause) {
		super(code + ": " + message, cause);
	}
}
