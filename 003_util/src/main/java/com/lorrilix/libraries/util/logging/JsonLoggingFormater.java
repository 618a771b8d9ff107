/*
 * Decides which beans it handles, their log file name and formatter.
 */
package com.lorrilix.libraries.util.logging;

public interface JsonLoggingFormater {

	public boolean accept(LoggingBean value);

	public String logFileName(LoggingBean value);

	public JsonFormatter createFormatter();
}
