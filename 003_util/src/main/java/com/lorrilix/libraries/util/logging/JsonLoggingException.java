/*
 * Unchecked exception for the JSON logging code; each constructor only hands message, cause and
 * the suppression and stack-trace flags on to RuntimeException.
 */
package com.lorrilix.libraries.util.logging;

public class JsonLoggingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonLoggingException() {
		super();
	}

	public JsonLoggingException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public JsonLoggingException(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonLoggingException(String message) {
		super(message);
	}

	public JsonLoggingException(Throwable cause) {
		super(cause);
	}
}
