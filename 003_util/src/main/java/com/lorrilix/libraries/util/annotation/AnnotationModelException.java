/*
 * Checked exception for model and store failures, carrying a message, a cause, or both.
 */
package com.lorrilix.libraries.util.annotation;

public class AnnotationModelException extends Exception {

	private static final long serialVersionUID = 6476904234054377497L;

	public AnnotationModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public AnnotationModelException(String message) {
		super(message);
	}

	public AnnotationModelException(Throwable cause) {
		super(cause);
	}

}
