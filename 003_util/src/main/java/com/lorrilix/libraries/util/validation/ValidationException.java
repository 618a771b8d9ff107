package com.lorrilix.libraries.util.validation;

/**
 * Thrown by a validation that rejects a value; the status tells why.
 */
public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = -3511932364250176826L;

	private final ValidationStatus status;

	public ValidationException(ValidationStatus status, String message) {
		super(message);
		this.status = status;
	}

	public ValidationStatus getStatus() {
		return status;
	}
}
