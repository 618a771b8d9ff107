package com.lorrilix.libraries.logging;

/**
 * Unchecked, since it is thrown from a static initializer and from methods that declare nothing.
 */
public class LoggingException extends RuntimeException {

  private static final long serialVersionUID = 2046271375164208393L;

  public LoggingException(String message, Throwable cause) {
    super(message, cause);
  }

}
