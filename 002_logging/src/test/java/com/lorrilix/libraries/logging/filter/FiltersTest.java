/*
 * Checks the two logging filters on dedicated loggers whose records go to a collecting handler
 * instead of the parent handlers. The double-entry filter passes a given raw message text once per
 * level. The thread filter passes only threads in the thread group that was current when it was
 * created, including subgroups. Each test restores its logger in finally because loggers are
 * shared by name across the JVM.
 */
package com.lorrilix.libraries.logging.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.logging.handler.HandlersTest;

class FiltersTest {

	private static List<LogRecord> collect(Logger logger) {
		// Synchronized because the thread test logs from other threads.
		List<LogRecord> records = Collections.synchronizedList(new ArrayList<>());
		logger.setUseParentHandlers(false);
		// Reuses the collecting handler of HandlersTest, which stores every record unformatted.
		logger.addHandler(HandlersTest.collector(records));
		return records;
	}

	private static List<String> lines(List<LogRecord> records) {
		return records.stream().map(r -> r.getLevel() + " " + r.getMessage()).collect(Collectors.toList());
	}

	/**
	 * Loggers persist by name, so handlers, filter and parent forwarding are restored for any
	 * later test using the same name.
	 */
	private static void reset(Logger logger) {
		for (Handler h : logger.getHandlers()) {
			logger.removeHandler(h);
		}
		logger.setFilter(null);
		logger.setUseParentHandlers(true);
	}

	private static void runIn(ThreadGroup group, Runnable task) throws InterruptedException {
		Thread thread = new Thread(group, task);
		thread.start();
		thread.join();
	}

	@Test
	void l9_doubleEntryFilterPassesEachMessageOncePerLevel() {
		Logger logger = Logger.getLogger("l9.filter.double");
		List<LogRecord> records = collect(logger);
		logger.setFilter(new DoubleEntryLoggingFilter());
		try {
			// The filter compares the raw text "copied {0}" and the level, not the formatted
			// message, so the second INFO record with parameter 2 is dropped.
			logger.log(Level.INFO, "copied {0}", 1);
			logger.log(Level.INFO, "copied {0}", 2);
			logger.log(Level.WARNING, "copied {0}", 3);
			// Same raw text at WARNING as the record just before, so this one is dropped.
			logger.warning("copied {0}");
			logger.info("other");
			// An anonymous subclass, because the Level constructor is protected. Value 850 places
			// NOTICE between INFO and WARNING.
			Level notice = new Level("NOTICE", 850) {
				private static final long serialVersionUID = 1L;
			};
			logger.log(notice, "custom");
			logger.log(notice, "custom");
			// A record with a null message still passes once. The lines helper prints it as
			// "null".
			logger.log(Level.INFO, null, new IllegalStateException());
			assertEquals(List.of("INFO copied {0}", "WARNING copied {0}", "INFO other", "NOTICE custom", "INFO null"),
					lines(records));
		} finally {
			reset(logger);
		}
	}

	@Test
	void l9_threadFilterPassesOnlyThreadsOfItsGroup() throws Exception {
		Logger logger = Logger.getLogger("l9.filter.thread");
		List<LogRecord> records = collect(logger);
		ThreadGroup group = new ThreadGroup("l9-group");
		ThreadGroup subgroup = new ThreadGroup(group, "l9-subgroup");
		StandardThreadFilter[] filter = new StandardThreadFilter[1];
		try {
			// The filter is created inside a thread of the group, so that group is the one it
			// admits.
			runIn(group, () -> filter[0] = new StandardThreadFilter());
			logger.setFilter(filter[0]);
			// Logged from the test thread, which is outside the group, so it is filtered out.
			logger.info("from the parent group");
			runIn(group, () -> logger.info("from the group"));
			// The subgroup lies inside the group, so this record passes.
			runIn(subgroup, () -> logger.info("from a subgroup"));
			assertEquals(List.of("INFO from the group", "INFO from a subgroup"), lines(records));
		} finally {
			reset(logger);
		}
	}
}
