/*
 * Sends JsonLogRecords to the subclass's format(JsonLogRecord) and prints any other record's raw
 * message, appending the platform line separator in both cases.
 */
package com.lorrilix.libraries.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public abstract class JsonFormatter extends Formatter {

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public String format(LogRecord record) {
		String result = ""; 
		if ( record instanceof JsonLogRecord ) {
			result = format((JsonLogRecord) record);
		} else {
			result = record.getMessage(); 
		}
		result += System.getProperty("line.separator");
		return result; 
	}
	
	public abstract String format(JsonLogRecord record);
}
