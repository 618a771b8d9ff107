package com.lorrilix.libraries.util.lang;

/**
 * Handler to provide a default solution to handle 
 * exceptions and log or expose them in some way. 
 * 
 *
 */
public interface ExceptionHandler {

	/**
	 * Handle an exception. 
	 * 
	 * @param e the exception
	 */
	public void handle(Throwable e);
	
	/**
	 * Handle an exception and provide a message. 
	 * 
	 * @param message the message 
	 * @param e       the exception
	 */
	public void handle(String message, Throwable e);		
}
