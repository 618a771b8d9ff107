package com.lorrilix.libraries.logging.filter;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Dieser Filter laesst je Level jede Nachricht nur einmal durch und
 * verhindert so das redundante Auftreten von Statements.
 */
public class DoubleEntryLoggingFilter implements Filter {

  private final HashMap<Level,Set<String>> messageLevelMap;

  public DoubleEntryLoggingFilter() {
    this.messageLevelMap = new HashMap<Level,Set<String>>();
    // Sets of the standard levels; any other Level gets its own set on its first record.
    messageLevelMap.put(Level.ALL, new TreeSet<String>());
    messageLevelMap.put(Level.CONFIG, new TreeSet<String>());
    messageLevelMap.put(Level.FINE, new TreeSet<String>());
    messageLevelMap.put(Level.FINER, new TreeSet<String>());
    messageLevelMap.put(Level.FINEST, new TreeSet<String>());
    messageLevelMap.put(Level.INFO, new TreeSet<String>());
    messageLevelMap.put(Level.SEVERE, new TreeSet<String>());
    messageLevelMap.put(Level.WARNING, new TreeSet<String>());
    messageLevelMap.put(Level.OFF, new TreeSet<String>());
  }

  @Override
  public boolean isLoggable(LogRecord record) {
    // A record without a message, e.g. one logged only with a throwable, has nothing to repeat.
    if (record.getMessage() == null) {
      return true;
    }
    Level level = record.getLevel();
    Set<String> messages = messageLevelMap.computeIfAbsent(level, k -> new TreeSet<String>());

    // Compares the raw message before parameter substitution, so texts that differ only in
    // parameters count as repeats. Every message seen is kept for the filter's lifetime.
    boolean seen = messages.contains(record.getMessage());
    if (!seen) {
      messages.add(record.getMessage());
    }
    messageLevelMap.put(level, messages);
    return !seen;
  }

}
