/*
 * Tests that LoggingOnlyExceptionHandler logs each handled exception as SEVERE on the logger named
 * after its class. A Capture handler from LoggingTest is attached while parent handlers are
 * switched off, then both are restored in finally.
 */
package com.lorrilix.libraries.util.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.util.logging.LoggingTest.Capture;

class LoggingOnlyExceptionHandlerTest {

	@Test
	void u32_logsUncaughtExceptionAsSevere() {
		Capture capture = new Capture();
		Logger logger = Logger.getLogger(LoggingOnlyExceptionHandler.class.getName());
		logger.addHandler(capture);
		logger.setUseParentHandlers(false);
		try {
			RuntimeException e = new RuntimeException("boom");
			new LoggingOnlyExceptionHandler().handle(e);
			new LoggingOnlyExceptionHandler().handle("while saving", e);
			// Without text, the record message is the exception's message. With text, it is the
			// text followed by a newline and "Caused by: ", and the exception is attached as the
			// thrown.
			assertEquals(List.of("SEVERE|boom|boom", "SEVERE|while saving\nCaused by: |boom"), capture.records.stream()
					.map(r -> r.getLevel() + "|" + r.getMessage() + "|" + r.getThrown().getMessage()).toList());
		} finally {
			logger.removeHandler(capture);
			logger.setUseParentHandlers(true);
		}
	}
}
