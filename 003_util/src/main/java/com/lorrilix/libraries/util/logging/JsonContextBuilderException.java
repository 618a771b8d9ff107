/*
 * Exception raised when a JsonContextBuilder gets a value it does not handle; every constructor
 * hands its arguments to JsonLoggingException.
 */
package com.lorrilix.libraries.util.logging;

import java.text.MessageFormat;

public class JsonContextBuilderException extends JsonLoggingException {

	private static final long serialVersionUID = -263389210171053373L;

	public JsonContextBuilderException() {
		super();
	}

	public JsonContextBuilderException(String message) {
		super(message);
	}

	/**
	 * Fills the message's placeholders from args with MessageFormat, e.g. ("{0} is not of type
	 * {1}", "A", "B") gives "A is not of type B".
	 */
	public JsonContextBuilderException(String message, Object... args) {
		super(MessageFormat.format(message, args));
	}

	public JsonContextBuilderException(Throwable cause) {
		super(cause);
	}

	public JsonContextBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	public JsonContextBuilderException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
