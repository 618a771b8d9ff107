/*
 * Checks that Timer logs at INFO how long a run took, both for a run that returns and for one that
 * throws. A capturing handler is added to the logger named after the Timer class and removed in
 * finally, so later tests see no extra handler.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.lorrilix.libraries.util.logging.LoggingTest.Capture;

import org.junit.jupiter.api.Test;

class TimerTest {

	@Test
	void u8_durationIsLoggedAlsoForFailedRuns() throws Exception {
		Logger logger = Logger.getLogger(Timer.class.getName());
		Capture handler = new Capture();
		List<LogRecord> records = handler.records;
		logger.addHandler(handler);
		Timer failing = new Timer("failing") {
			@Override
			public Object run() throws Exception {
				Thread.sleep(20);
				throw new IllegalStateException("boom");
			}
		};
		try {
			assertEquals(42, (int) Timer.start(() -> 42));
			// start wraps the exception thrown by run in an InvocationTargetException, with the
			// original exception as its cause.
			InvocationTargetException e = assertThrows(InvocationTargetException.class, failing::start);
			assertInstanceOf(IllegalStateException.class, e.getCause());
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(2, records.size());
		assertEquals(Level.INFO, records.get(0).getLevel());
		// A timer built from a lambda is named Timer followed by digits in its message.
		assertTrue(records.get(0).getMessage().matches("Timer\\d+ done in \\d+ms"), records.get(0).getMessage());
		assertEquals(failing.toString(), records.get(1).getMessage());
		// The name failing holds no digits, so stripping every non-digit leaves only the elapsed
		// milliseconds, which must be at least the 20 slept.
		assertTrue(Integer.parseInt(records.get(1).getMessage().replaceAll("\\D", "")) >= 20, records.get(1).getMessage());
	}
}
