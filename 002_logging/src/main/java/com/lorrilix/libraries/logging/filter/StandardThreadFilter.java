/*
 * Passes a record only when the logging thread's group is the group captured at construction or a
 * descendant of it; the record's own thread ID is not consulted.
 */
package com.lorrilix.libraries.logging.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class StandardThreadFilter implements Filter {
  
  protected ThreadGroup threadGroup;

  public StandardThreadFilter() {
    this.threadGroup = Thread.currentThread().getThreadGroup();
  }

  @Override
  public boolean isLoggable(final LogRecord record) {
    boolean take = false;
    final ThreadGroup ctg = Thread.currentThread().getThreadGroup();
    if (this.threadGroup.parentOf(ctg)) {
      take = true;
    }
    return take;
  }
}
