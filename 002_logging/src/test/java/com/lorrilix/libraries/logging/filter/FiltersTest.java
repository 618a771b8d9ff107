package com.lorrilix.libraries.logging.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class FiltersTest {

	private static List<String> collect(Logger logger) {
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getLevel() + " " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return messages;
	}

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
		List<String> messages = collect(logger);
		logger.setFilter(new DoubleEntryLoggingFilter());
		try {
			logger.log(Level.INFO, "copied {0}", 1);
			logger.log(Level.INFO, "copied {0}", 2);
			logger.log(Level.WARNING, "copied {0}", 3);
			logger.warning("copied {0}");
			logger.info("other");
			assertEquals(List.of("INFO copied {0}", "WARNING copied {0}", "INFO other"), messages);
		} finally {
			reset(logger);
		}
	}

	@Test
	void l9_threadFilterPassesOnlyThreadsOfItsGroup() throws Exception {
		Logger logger = Logger.getLogger("l9.filter.thread");
		List<String> messages = collect(logger);
		ThreadGroup group = new ThreadGroup("l9-group");
		ThreadGroup subgroup = new ThreadGroup(group, "l9-subgroup");
		StandardThreadFilter[] filter = new StandardThreadFilter[1];
		try {
			runIn(group, () -> filter[0] = new StandardThreadFilter());
			logger.setFilter(filter[0]);
			logger.info("from the parent group");
			runIn(group, () -> logger.info("from the group"));
			runIn(subgroup, () -> logger.info("from a subgroup"));
			assertEquals(List.of("INFO from the group", "INFO from a subgroup"), messages);
		} finally {
			reset(logger);
		}
	}
}
