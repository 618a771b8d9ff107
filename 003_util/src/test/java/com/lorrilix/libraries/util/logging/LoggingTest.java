/*
 * Tests the JSON logging facility. JsonLoggingMessageBuilder builds a JsonLogRecord, or a JSON
 * string, from a pattern, its arguments and context objects. JsonLogging registers handlers on the
 * root logger and writes records that name a file into that file under LOGGING_PATH.
 * JsonLoggingReader turns the JSON text back into a LoggingBean. Context builders registered with
 * JsonLogging expand custom arguments, and ContextBeanTypeAdapter reads such entries back. The
 * last test covers CustomFormatter, DoubleEntryLoggingFilter and LoggerPipe. Capture is shared
 * with other test classes to collect published records in order.
 */
package com.lorrilix.libraries.util.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoggingTest {

	/**
	 * A handler that keeps every published record in publication order; the list is public so
	 * tests read it directly, and flush and close do nothing.
	 */
	public static class Capture extends Handler {
		public final List<LogRecord> records = new ArrayList<>();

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
	}

	@Test
	void u20_buildsRecordsWithArgumentsContextAndException() {
		File file = new File("data.csv");
		IllegalStateException ex = new IllegalStateException("boom");
		// Chains an id, a pattern with two arguments and an exception as extra context into a
		// warning record.
		JsonLogRecord record = JsonLoggingMessageBuilder.create().addID("id1").addMessage("Read {0} of {1}", file, 3)
				.addContext(ex).toWarningLogRecord();
		assertEquals(Level.WARNING, record.getLevel());
		assertSame(ex, record.getThrown());
		assertArrayEquals(new Object[] { file, 3 }, record.getParameters());
		// The logger name is this test class, the class that called the builder.
		assertEquals(getClass().getName(), record.getLoggerName());

		LoggingBean bean = record.getLoggingBean();
		// The bean's message is the pattern filled in: the File prints as data.csv and the Integer
		// as 3.
		assertEquals("Read data.csv of 3", bean.getMessage());
		assertEquals("id1", bean.getId());
		// Context holds the File argument and then the exception added by addContext; the Integer
		// argument adds no entry here.
		assertEquals(List.of(File.class.getName(), IllegalStateException.class.getName()),
				bean.getContext().stream().map(c -> c.get("clazz").getAsString()).toList());
		assertEquals("boom", bean.getContext().get(1).get("name").getAsString());
		// a null argument is formatted as null
		assertEquals("Read null", JsonLoggingMessageBuilder.create().addMessage("Read {0}", (Object) null).toInfoLogRecord()
				.getLoggingBean().getMessage());
	}

	@Test
	void u21_registerWritesFileAndReadableTextThenUnregisterRestores(@TempDir Path dir) throws Exception {
		// The root handlers are removed, and restored in finally, so that after registering only
		// the capture and the JSON handler are present.
		Logger root = Logger.getLogger("");
		Handler[] saved = root.getHandlers();
		for (Handler h : saved) {
			root.removeHandler(h);
		}
		Capture plain = new Capture();
		root.addHandler(plain);
		Path logs = dir.resolve("logs");
		// The system property sets the directory for log files; it is cleared in finally so later
		// tests see the default.
		System.setProperty(JsonLogging.LOGGING_PATH, logs.toString());
		try {
			JsonLogging.INSTANCE().register();
			JsonLogging.INSTANCE().register();
			// Registering twice adds only one handler: the capture plus one JSON handler make two.
			assertEquals(2, root.getHandlers().length);
			Logger.getLogger("u21").log(JsonLoggingMessageBuilder.create().addFilename("audit")
					.addMessage("File {0} missing", "a.txt").toInfoLogRecord());
			// build returns the JSON text, which is logged as a plain info message.
			Logger.getLogger("u21").info(JsonLoggingMessageBuilder.create().addMessage("Hello {0}", "World").build());
			Logger.getLogger("u21").info("plain text");
			JsonLogging.unregister();

			// Other handlers receive readable text: JSON messages arrive formatted, and plain text
			// passes unchanged.
			assertEquals(List.of("File a.txt missing", "Hello World", "plain text"),
					plain.records.stream().map(LogRecord::getMessage).toList());
			// Only the record that named the file audit reaches audit.log, as one formatted line.
			assertEquals("File a.txt missing" + System.lineSeparator(),
					Files.readString(logs.resolve("audit.log"), StandardCharsets.UTF_8));
			// unregister removes only what register added, leaving the capture alone.
			assertArrayEquals(new Handler[] { plain }, root.getHandlers());
		} finally {
			System.clearProperty(JsonLogging.LOGGING_PATH);
			root.removeHandler(plain);
			for (Handler h : saved) {
				root.addHandler(h);
			}
		}
		// the file handler's copy keeps the json text of a record that already carries its bean
		JsonLogRecord record = JsonLoggingMessageBuilder.create().addMessage("Login of {0} failed", "ann").toInfoLogRecord();
		assertEquals("Login of {0} failed", new JsonLogRecord(record.getLoggingBean(), record).getJsonElement().get("message").getAsString());
	}

	@Test
	void u22_readsJsonTextBackIntoBean() {
		// Builds the JSON text with a file name and one argument but no id.
		String json = JsonLoggingMessageBuilder.create().addFilename("f").addMessage("Hello {0}", "World").build();
		JsonLoggingReader reader = JsonLoggingReader.create();
		assertTrue(reader.isJson(json));
		// The bean is read from the JSON carried as a record's message; its message is formatted,
		// and its arguments are kept as strings.
		LoggingBean bean = reader.readAsBean(new LogRecord(Level.INFO, json));
		assertEquals("Hello World", bean.getMessage());
		assertEquals("f", bean.getFileName());
		assertEquals(List.of("World"), bean.getMessageArguments());
		assertNull(bean.getId());
		assertFalse(reader.isJson("plain text"));
		// Text that starts with a brace but is not a JSON object is not taken for JSON.
		assertFalse(reader.isJson("{0}"));
		// A message built from a file name alone reads back with a null message.
		assertNull(reader.readAsBean(JsonLoggingMessageBuilder.create().addFilename("f").build()).getMessage());
	}

	public static class Account {
		final String name;

		Account(String name) {
			this.name = name;
		}
	}

	/**
	 * A context builder for Account that produces a JSON object whose fields exercise every branch
	 * of ContextBeanTypeAdapter in u23.
	 */
	public static class AccountBuilder extends AbstractJsonContextBuilder {
		public AccountBuilder() {
			super(Account.class);
		}

		@Override
		public boolean accept(Object value) {
			return value instanceof Account;
		}

		@Override
		public JsonElement build(Object value) {
			// check rejects values of the wrong type, which u23 verifies with a String, so the
			// cast below only sees an Account.
			check(value);
			// Mixes kinds on purpose: name and clazz fill the bean's own fields, a number, a
			// string, an array holding a number, and a Gson-built array.
			JsonObject o = new JsonObject();
			o.addProperty("name", ((Account) value).name);
			o.addProperty("clazz", Account.class.getName());
			o.addProperty("count", 3);
			o.addProperty("owner", "bob");
			JsonArray tags = new JsonArray();
			tags.add("a");
			tags.add(1);
			tags.add("b");
			o.add("tags", tags);
			o.add("warehouses", new GsonBuilder().create().toJsonTree(List.of("w1")));
			return o;
		}

		@Override
		public String getAsArgumentString(Object value) {
			return ((Account) value).name;
		}
	}

	@Test
	void u23_contextBuilderExpandsAndAdapterReadsBack() {
		// Registration applies to the shared JsonLogging instance, so the builder is removed in
		// finally to keep other tests unaffected.
		JsonLogging.INSTANCE().registerContextBuilder(AccountBuilder.class);
		try {
			String json = JsonLoggingMessageBuilder.create().addMessage("Saved {0}", new Account("acc-1")).build();
			LoggingBean bean = JsonLoggingReader.create().readAsBean(json);
			assertEquals("Saved acc-1", bean.getMessage());
			JsonObject context = bean.getContext().get(0);

			// The adapter maps name and clazz to fields and the string owner into values. Arrays
			// go into sub with their non-string elements dropped (the 1 in tags). The number count
			// ends up in neither map.
			LoggingContextBean ctx = new GsonBuilder().registerTypeAdapter(LoggingContextBean.class, new ContextBeanTypeAdapter())
					.create().fromJson(context, LoggingContextBean.class);
			assertEquals("acc-1", ctx.getName());
			assertEquals(Account.class.getName(), ctx.getClazz());
			assertEquals(Map.of("owner", "bob"), ctx.getValues());
			assertEquals(Map.of("tags", List.of("a", "b"), "warehouses", List.of("w1")), ctx.getSub());
			assertThrows(JsonContextBuilderException.class, () -> new AccountBuilder().build("x"));
		} finally {
			JsonLogging.INSTANCE().unRegisterContextBuilder(AccountBuilder.class);
		}
	}

	@Test
	void u24_formatterFilterAndPipe() {
		LogRecord record = new LogRecord(Level.INFO, "Hello {0}");
		record.setParameters(new Object[] { "World" });
		record.setSourceClassName("com.x.Foo");
		record.setSourceMethodName("run");
		record.setThrown(new RuntimeException("bad"));
		// Placeholders take the form %name$s: level, the message with parameters filled in, the
		// simple class name (Foo from com.x.Foo) and the method; %n ends the line, and the stack
		// trace follows.
		String out = new CustomFormatter("%level$s: %msg$s [%simpleClass$s.%method$s]%n").format(record);
		assertTrue(out.startsWith("INFO: Hello World [Foo.run]" + System.lineSeparator() + "java.lang.RuntimeException: bad"), out);
		// A pattern in MessageFormat style is refused when the formatter is built.
		assertThrows(IllegalArgumentException.class, () -> new CustomFormatter("{0}"));

		DoubleEntryLoggingFilter filter = new DoubleEntryLoggingFilter();
		// The second FINER record with the same text is refused, while an INFO record with that
		// text still passes.
		assertTrue(filter.isLoggable(new LogRecord(Level.FINER, "x")));
		assertFalse(filter.isLoggable(new LogRecord(Level.FINER, "x")));
		assertTrue(filter.isLoggable(new LogRecord(Level.INFO, "x")));

		Logger target = Logger.getLogger("u24.target");
		// Without parent handlers, piped records reach only the capture.
		target.setUseParentHandlers(false);
		Capture capture = new Capture();
		target.addHandler(capture);
		// The pipe forwards each published record unchanged to the target logger until it is
		// closed; after close it drops records, so the capture holds only the first.
		LoggerPipe pipe = new LoggerPipe(target);
		pipe.publish(record);
		pipe.close();
		pipe.publish(new LogRecord(Level.INFO, "dropped"));
		assertEquals(List.of(record), capture.records);
		target.removeHandler(capture);
	}
}
