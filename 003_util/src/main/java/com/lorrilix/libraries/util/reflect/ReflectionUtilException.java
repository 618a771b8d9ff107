/*
 * Unchecked exception that ReflectionUtil uses to wrap reflective access and invocation failures
 * and to report a class mismatch in invokeChildElements.
 */
package com.lorrilix.libraries.util.reflect;

public class ReflectionUtilException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public ReflectionUtilException() {}
	
	public ReflectionUtilException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ReflectionUtilException(String message) {
		super(message);
	}
	
	public ReflectionUtilException(Throwable cause) {
		super(cause);
	}

}
