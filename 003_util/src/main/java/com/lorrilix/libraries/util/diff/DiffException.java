package com.lorrilix.libraries.util.diff;

/**
 * This exception is thrown when two objects cannot be compared.
 */
public class DiffException extends Exception {

	private static final long serialVersionUID = -1402265830717658512L;

	public DiffException(String message) {
		super(message);
	}

	public DiffException(Throwable cause) {
		super(cause);
	}
}
