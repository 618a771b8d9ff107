/*
 * Checks that CustomFormatter expands named placeholders such as %level$s, %d$tQ and %msg$s. It
 * should fill message parameters only when the record has them, and fall back to the throwable for
 * an empty message. It rejects patterns that contain braces or are empty, and the no-argument
 * constructor reads its pattern from logging.properties.
 */
package com.lorrilix.libraries.logging.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class CustomFormatterTest {

	private static final String NL = System.lineSeparator();

	@Test
	void l4_placeholdersParametersAndRejectedBraces() {
		LogRecord record = new LogRecord(Level.WARNING, "{0} of {1}");
		record.setParameters(new Object[] { 3, 7 });
		record.setLoggerName("l4.logger");
		record.setSourceClassName("a.b.Worker");
		record.setSourceMethodName("run");
		record.setInstant(Instant.ofEpochMilli(1234567890123L));

		// %d$tQ prints the instant as epoch milliseconds, and %simpleClass$s trims "a.b.Worker" to
		// "Worker".
		CustomFormatter formatter = new CustomFormatter("%level$s %d$tQ %logger$s %simpleClass$s.%method$s: %msg$s%n");
		assertEquals("WARNING 1234567890123 l4.logger Worker.run: 3 of 7" + NL, formatter.format(record));

		// without parameters the braces of the message stay literal
		record.setParameters(null);
		assertEquals("WARNING 1234567890123 l4.logger Worker.run: {0} of {1}" + NL, formatter.format(record));

		// an empty message is taken from the throwable, followed by its stack trace
		LogRecord failed = new LogRecord(Level.SEVERE, null);
		failed.setThrown(new IllegalStateException("bad state"));
		String out = new CustomFormatter("%msg$s").format(failed);
		assertTrue(out.startsWith("bad state" + NL + "java.lang.IllegalStateException: bad state" + NL + "\tat "), out);

		// A pattern with MessageFormat braces is refused, and so is an empty one.
		assertThrows(IllegalArgumentException.class, () -> new CustomFormatter("%msg$s {0}"));
		assertThrows(IllegalArgumentException.class, () -> new CustomFormatter(""));

		// the no-argument formatter takes its format from logging.properties
		record.setLevel(Level.INFO);
		// The default pattern prints a local date and time whose milliseconds come from the
		// instant (.123), then the level padded to seven characters and the logger name.
		assertTrue(new CustomFormatter().format(record)
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.123 INFO    l4.logger - \\{0\\} of \\{1\\}" + NL));
	}
}
