/*
 * Tests LoggerUtility's helpers that log an error and then throw, route or skip an exception,
 * along with its level names and its debug check. A collector handler from HandlersTest gathers
 * every record in a list, so the test can compare the level name and first line of each record in
 * the order the calls made them. The logger is set to FINE so the Debug1 reason and stacktrace
 * records are kept, and its settings are restored in the finally block.
 */
package com.lorrilix.libraries.logging.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.logging.LoggingException;
import com.lorrilix.libraries.logging.handler.HandlersTest;
import com.lorrilix.libraries.logging.handler.HandlersTest.NoStringConstructorException;

class LoggerUtilityTest {

	@Test
	void l8_logAndThrowRouteOrSkipExceptions() {
		Logger logger = Logger.getLogger("l8.utility");
		List<LogRecord> records = new ArrayList<>();
		// The collector appends each published record to the records list.
		Handler collector = HandlersTest.collector(records);
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.FINE);
		logger.addHandler(collector);
		// Saved so the test can check that the helpers leave the thread's context class loader as
		// they found it.
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		try {
			IOException cause = new IOException("disk gone");
			IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class,
					() -> LoggerUtility.logAndThrowException(logger, "thrown", IllegalArgumentException.class));
			assertSame(IllegalArgumentException.class, thrown.getClass());
			assertEquals("thrown", thrown.getMessage());
			thrown = assertThrows(IllegalArgumentException.class,
					() -> LoggerUtility.logAndRouteException(logger, "routed", cause, IllegalArgumentException.class));
			assertSame(IllegalArgumentException.class, thrown.getClass());
			assertEquals("routed", thrown.getMessage());
			// NoStringConstructorException offers no String constructor, so a LoggingException
			// with the same message is thrown instead, its cause the NoSuchMethodException, and a
			// Warning record notes the substitution.
			LoggingException fallback = assertThrows(LoggingException.class,
					() -> LoggerUtility.logAndRouteException(logger, "fallback", cause, NoStringConstructorException.class));
			assertEquals("fallback", fallback.getMessage());
			assertInstanceOf(NoSuchMethodException.class, fallback.getCause());
			// Logs the error with reason and stacktrace but throws nothing.
			LoggerUtility.logAndSkipException(logger, "skipped", cause);
			assertSame(contextLoader, Thread.currentThread().getContextClassLoader());

			List<String> lines = new ArrayList<>();
			for (LogRecord r : records) {
				// Only the first line of each message is kept, since the reason and stacktrace
				// records span several lines.
				lines.add(LoggerUtility.getLevelName(r.getLevel()) + " " + r.getMessage().split("\n")[0]);
			}
			// Each of the route, fallback and skip calls adds a Debug1 Reason and Stacktrace pair
			// after its Error record; the fallback's Warning comes after its pair.
			assertEquals(List.of("Error thrown", "Error routed", "Debug1 Reason:", "Debug1 Stacktrace:", "Error fallback",
					"Debug1 Reason:", "Debug1 Stacktrace:",
					"Warning Problem creating the expected exception " + NoStringConstructorException.class.getName()
							+ " using default LoggingException instead.",
					"Error skipped", "Debug1 Reason:", "Debug1 Stacktrace:"), lines);
			// Record 2 is the first Reason record: "Reason:" followed by the cause's message.
			assertEquals("Reason:\ndisk gone", records.get(2).getMessage());
			// The stacktrace is that of the cause created in this test method.
			assertTrue(records.get(3).getMessage().contains("l8_logAndThrowRouteOrSkipExceptions"));

			assertEquals("Note", LoggerUtility.getLevelName(LoggerUtility.NOTE));
			// FINEST is named JUnit, and ALL has no name at all.
			assertEquals("JUnit", LoggerUtility.getLevelName(Level.FINEST));
			assertNull(LoggerUtility.getLevelName(Level.ALL));
			// CONFIG counts as not debug, while FINE is debug.
			assertTrue(LoggerUtility.isNotDebug(new LogRecord(Level.CONFIG, "")));
			assertFalse(LoggerUtility.isNotDebug(new LogRecord(Level.FINE, "")));
		} finally {
			logger.removeHandler(collector);
			logger.setLevel(null);
			logger.setUseParentHandlers(true);
		}
	}
}
