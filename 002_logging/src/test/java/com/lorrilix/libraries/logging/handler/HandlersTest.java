/*
 * Checks the library's handlers against a Properties set built from the defaults. ConsoleHandler,
 * FileHandler and HtmlFileHandler each read their level, formatter and encoding from keys prefixed
 * with their class name. ValidationLoggingHandler either throws the configured exception type or
 * only logs once a SEVERE record was seen. PipeHandler forwards records to another logger until it
 * is closed. The public collector helper is shared with FiltersTest.
 */
package com.lorrilix.libraries.logging.handler;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.LoggingException;
import com.lorrilix.libraries.logging.formatter.CustomFormatter;
import com.lorrilix.libraries.logging.formatter.HtmlFormatter;

public class HandlersTest {

	private static final String NL = System.lineSeparator();

	/** Has no constructor taking a String. */
	public static class NoStringConstructorException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Stores every published record without checking level or formatting. Its flush and close do
	 * nothing.
	 */
	public static Handler collector(List<LogRecord> records) {
		return new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
	}

	/**
	 * Sets a logger name, because the formats below print it ("l3").
	 */
	private static LogRecord record(Level level, String message) {
		LogRecord record = new LogRecord(level, message);
		record.setLoggerName("l3");
		return record;
	}

	@Test
	void l3_handlersReadLevelFormatterAndEncoding(@TempDir Path dir) throws Exception {
		Properties props = new Properties();
		// Starts from the library defaults, so only the keys set below differ from the normal
		// configuration.
		props.putAll(DefaultLoggingConfiguration.getDefaultProperties());
		props.setProperty(CustomFormatter.class.getName() + ".format", "%level$s|%logger$s|%msg$s%n");
		// Each handler class reads its "<class>.level", ".formatter" and ".encoding" keys, so one
		// loop configures all three alike.
		for (Class<?> handler : List.of(ConsoleHandler.class, FileHandler.class, HtmlFileHandler.class)) {
			props.setProperty(handler.getName() + ".level", "WARNING");
			props.setProperty(handler.getName() + ".formatter", CustomFormatter.class.getName());
			props.setProperty(handler.getName() + ".encoding", "UTF-16LE");
		}
		// Overrides the loop's values for the HTML handler, which needs HtmlFormatter and UTF-8.
		props.setProperty(HtmlFileHandler.class.getName() + ".formatter", HtmlFormatter.class.getName());
		props.setProperty(HtmlFileHandler.class.getName() + ".encoding", "UTF-8");

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ConsoleHandler console = new ConsoleHandler(props, stream);
		console.publish(record(Level.INFO, "below level"));
		console.publish(record(Level.WARNING, "w \u00e4"));
		// Decoded as UTF-16LE to prove the encoding key was applied. The INFO record was dropped
		// by the WARNING level.
		assertEquals("WARNING|l3|w \u00e4" + NL, stream.toString(StandardCharsets.UTF_16LE));

		Path plain = dir.resolve("plain.log");
		FileHandler file = new FileHandler(props, plain.toString());
		file.publish(record(Level.INFO, "below level"));
		file.publish(record(Level.SEVERE, "s \u00e4"));
		// Closing flushes the file before it is read back.
		file.close();
		assertEquals("SEVERE|l3|s \u00e4" + NL, Files.readString(plain, StandardCharsets.UTF_16LE));

		Path html = dir.resolve("page.html");
		HtmlFileHandler htmlFile = new HtmlFileHandler(props, html.toString(), false);
		htmlFile.publish(record(Level.INFO, "below level"));
		htmlFile.publish(record(Level.WARNING, "<w>"));
		htmlFile.close();
		String page = Files.readString(html, StandardCharsets.UTF_8);
		assertTrue(page.startsWith("<!DOCTYPE html>"));
		// The row's class and colour come from the record's level.
		assertTrue(page.contains("<tr class=\"message Warning\" style=\"color:#b36b00\">"));
		// The message text is HTML-escaped inside its cell.
		assertTrue(page.contains("<td>l3</td><td>&lt;w&gt;</td></tr>"));
		assertFalse(page.contains("below level"));
		// The closing tag is present after close.
		assertTrue(page.strip().endsWith("</html>"));

		// the no-argument handler writes to System.out with the defaults of logging.properties
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			// The no-argument ConsoleHandler writes to System.out, so that stream is swapped for a
			// capture and restored in finally.
			System.setOut(new PrintStream(captured, true, Charset.defaultCharset()));
			ConsoleHandler defaults = new ConsoleHandler();
			defaults.publish(record(Level.INFO, "hello"));
			defaults.close();
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString(Charset.defaultCharset())
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO    l3 - hello" + NL));
	}

	@Test
	void l7_validationHandlerThrowsOrLogsAfterSevere() {
		Logger logger = Logger.getLogger("l7.validation");
		List<LogRecord> records = new ArrayList<>();
		Handler collector = collector(records);
		logger.setUseParentHandlers(false);
		logger.addHandler(collector);
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		try {
			// After each handleValidation call the logger again holds only the collector, as the
			// handler-list assertions check.
			ValidationLoggingHandler quiet = new ValidationLoggingHandler(logger, IllegalStateException.class);
			logger.warning("only a warning");
			assertDoesNotThrow(() -> quiet.handleValidation("not thrown"));
			// A warning does not count as a validation failure, so nothing is thrown.
			assertFalse(quiet.isValidationFailed());
			assertEquals(List.of(collector), List.of(logger.getHandlers()));

			ValidationLoggingHandler failing = new ValidationLoggingHandler(logger, IllegalArgumentException.class);
			logger.severe("broken");
			assertTrue(failing.isValidationFailed());
			// After a SEVERE record, handleValidation throws exactly the configured class with the
			// given message.
			IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> failing.handleValidation("stop"));
			assertSame(IllegalArgumentException.class, thrown.getClass());
			assertEquals("stop", thrown.getMessage());
			// It also logs that message at SEVERE before throwing.
			assertEquals(Level.SEVERE, records.get(records.size() - 1).getLevel());
			assertEquals("stop", records.get(records.size() - 1).getMessage());
			assertEquals(List.of(collector), List.of(logger.getHandlers()));
			// The context class loader is the same after the failure as before.
			assertSame(contextLoader, Thread.currentThread().getContextClassLoader());

			// This exception type has no String constructor, so the handler cannot create it.
			ValidationLoggingHandler fallback = new ValidationLoggingHandler(logger, NoStringConstructorException.class);
			logger.severe("broken");
			LoggingException replaced = assertThrows(LoggingException.class, () -> fallback.handleValidation("stop again"));
			assertEquals("stop again", replaced.getMessage());
			// It throws LoggingException instead, with the given message and the
			// NoSuchMethodException as its cause.
			assertInstanceOf(NoSuchMethodException.class, replaced.getCause());
			// The problem is logged just before the final "stop again" record, hence size - 2.
			assertTrue(records.get(records.size() - 2).getMessage().startsWith("Problem creating the expected exception"));

			ValidationLoggingHandler logging = new ValidationLoggingHandler(logger, IllegalStateException.class);
			// With stopOnError off, the failure is only logged and nothing is thrown.
			logging.setStopOnError(false);
			logger.severe("broken");
			assertDoesNotThrow(() -> logging.handleValidation("only logged"));
			assertEquals("only logged", records.get(records.size() - 1).getMessage());
			assertEquals(List.of(collector), List.of(logger.getHandlers()));
		} finally {
			for (Handler h : logger.getHandlers()) {
				logger.removeHandler(h);
			}
			logger.setUseParentHandlers(true);
		}
	}

	@Test
	void l9_pipeHandlerForwardsToTargetUntilClosed() {
		// Both loggers stop forwarding to their parents, so the collector on the target sees only
		// what the pipe delivers.
		Logger source = Logger.getLogger("l9.pipe.source");
		Logger target = Logger.getLogger("l9.pipe.target");
		List<LogRecord> records = new ArrayList<>();
		Handler collector = collector(records);
		PipeHandler pipe = new PipeHandler(target);
		source.setUseParentHandlers(false);
		target.setUseParentHandlers(false);
		source.addHandler(pipe);
		target.addHandler(collector);
		// Records forwarded by the pipe still have to pass the target's level, so the INFO record
		// does not arrive.
		target.setLevel(Level.WARNING);
		try {
			source.info("below the target level");
			source.warning("piped");
			// After close the pipe forwards nothing, so "after close" is missing.
			pipe.close();
			source.warning("after close");

			assertEquals(1, records.size());
			assertEquals("piped", records.get(0).getMessage());
			// The forwarded record keeps the source logger's name.
			assertEquals(source.getName(), records.get(0).getLoggerName());
		} finally {
			source.removeHandler(pipe);
			target.removeHandler(collector);
			target.setLevel(null);
			source.setUseParentHandlers(true);
			target.setUseParentHandlers(true);
		}
	}
}
