/*
 * Logging filter that lets a record through only the first time its message text appears, and
 * keeps every distinct text for as long as the filter exists.
 */
package com.lorrilix.libraries.common.transformer;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class DuplicateMessageFilter implements Filter {
	 
	private Set<String> messages = new HashSet<String>();
	 
	 
	@Override
	public boolean isLoggable(LogRecord record) {
		String message = record.getMessage();
		// Set.add returns false for text already present, which rejects the record; a null message
		// is remembered once, like any other text.
		return messages.add(message);
	}
 
}
