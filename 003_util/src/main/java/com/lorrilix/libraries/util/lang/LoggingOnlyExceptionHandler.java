/*
 * Implements ExceptionHandler by logging each throwable at SEVERE through one static
 * java.util.logging logger, without rethrowing it.
 */
package com.lorrilix.libraries.util.lang;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The default {@link ExceptionHandler} just does logging with 
 * SEVERE the given exception. 
 * 
 */
public class LoggingOnlyExceptionHandler implements ExceptionHandler {

	private static final Logger logger = Logger.getLogger(LoggingOnlyExceptionHandler.class.getName()); 
	
	@Override
	public void handle(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e); 
	}

	@Override
	public void handle(String message, Throwable e) {
		String s = ""; 
		// A null or empty message logs empty text; otherwise the message comes before "Caused by:
		// " and the stack trace.
		if ( message != null && ! message.isEmpty() ) {
			s = message + "\nCaused by: ";
		}
		logger.log(Level.SEVERE, s, e);
	}
}
