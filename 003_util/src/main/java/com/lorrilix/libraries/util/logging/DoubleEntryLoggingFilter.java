package com.lorrilix.libraries.util.logging;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Just an example for filtering multiple log entries. 
 * With this filter a log entry with the same message and 
 * log level will pass the filter only once. If required this
 * must be overwritten. 
 * 
 */
@Deprecated
public class DoubleEntryLoggingFilter implements Filter {

	/**
	 * Holds one set of seen messages per level, so "x" at INFO and "x" at WARNING each pass once.
	 */
	private final HashMap<Level, Set<String>> messageLevelMap;

	public DoubleEntryLoggingFilter() {
		this.messageLevelMap = new HashMap<Level, Set<String>>();
		messageLevelMap.put(Level.ALL, new TreeSet<String>());
		messageLevelMap.put(Level.CONFIG, new TreeSet<String>());
		messageLevelMap.put(Level.FINE, new TreeSet<String>());
		messageLevelMap.put(Level.FINEST, new TreeSet<String>());
		messageLevelMap.put(Level.INFO, new TreeSet<String>());
		messageLevelMap.put(Level.SEVERE, new TreeSet<String>());
		messageLevelMap.put(Level.WARNING, new TreeSet<String>());
		messageLevelMap.put(Level.OFF, new TreeSet<String>());
	}

	@Override
	public synchronized boolean isLoggable(LogRecord record) {
		Level level = record.getLevel();
		// Levels without a set, such as FINER or custom levels, get one on first use.
		Set<String> messages = messageLevelMap.computeIfAbsent(level, k -> new TreeSet<String>());
		// Compares the raw message before parameter interpolation, so records that differ only in
		// their parameters count as duplicates.
		boolean result = messages.contains(record.getMessage()); 
		if ( ! result ) {
			messages.add(record.getMessage());
		}
		messageLevelMap.put(level, messages);

		return ! result;
	}
}
