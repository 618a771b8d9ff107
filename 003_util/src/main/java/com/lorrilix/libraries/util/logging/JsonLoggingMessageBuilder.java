/*
 * Collects a log message, its arguments, an id, a file name and context objects into a JSON object
 * held by the parent builder. It emits that object either as JSON text through build() or as a
 * JsonLogRecord through toLogRecord(). Arguments and context values become JSON through the
 * context builders registered in JsonLogging; three defaults, for throwables, files and JSON
 * strings, are nested here. The add methods return this and must come before build or toLogRecord,
 * because arguments and context are only written at that point.
 */
package com.lorrilix.libraries.util.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class JsonLoggingMessageBuilder extends AbstractJsonBuilder {

	// Element marked to the Context
	protected List<Object> contexts = new ArrayList<Object>();

	/**
	 * Last Throwable passed to addContext; it becomes the record's thrown value.
	 */
	protected Throwable expetion;

	/**
	 * Kept as raw objects until build time, when they go to "messageArguments" as strings and to
	 * the record's parameters unchanged.
	 */
	protected List<Object> arguments = new ArrayList<Object>();

	/**
	 * Registration is keyed by class name, so each new builder registers the same three defaults
	 * again without creating duplicates.
	 */
	JsonLoggingMessageBuilder() {
		super(false);

		// Set the default JsonContextBuilder
		JsonLogging.INSTANCE().registerContextBuilder(FileContextBuilder.class);
		JsonLogging.INSTANCE().registerContextBuilder(ThrowableContextBuilder.class);
		JsonLogging.INSTANCE().registerContextBuilder(JsonStringToJsonContextBuilder.class);
	}

	public static JsonLoggingMessageBuilder create() {
		return new JsonLoggingMessageBuilder();
	}

	public static JsonLoggingMessageBuilder JLMBC() {
		return create();
	}

	public JsonLoggingMessageBuilder addFilename(String value) {
		this.getJsonElement().addProperty("fileName", value);
		return this;
	}

	public JsonLoggingMessageBuilder addID(String value) {
		this.getJsonElement().addProperty("id", value);
		return this;
	}

	public JsonLoggingMessageBuilder addMessage(String message, Object... args) {
		this.getJsonElement().addProperty("message", message);
		addArgs(args);

		return this;
	}

	public JsonLoggingMessageBuilder addJson(String propertyName, String jsonCode) {
		// jsonCode is parsed rather than stored as text, so it nests as real JSON under
		// propertyName.
		this.getJsonElement().add(propertyName, gson.fromJson(jsonCode, JsonElement.class));
		return this;
	}

	public JsonLoggingMessageBuilder addContext(Object... values) {
		check(values);

		for (Object value : values) {

			// Values equal by equals() are stored once, but every Throwable replaces the stored
			// exception, so the last one passed wins.
			if (!contexts.contains(value)) {
				contexts.add(value);
			}

			if (value instanceof Throwable) {
				this.expetion = (Throwable) value;
			}
		}

		return this;
	}

	public String build() {
		// Arguments are handled first: argToString adds context entries for accepted values not in
		// contexts, and buildContext then adds the values that are.
		buildArguments();
		buildContext();

		return gson.toJson(this.jsonElement);
	}

	private void buildArguments() {
		// Add argument
		if (!arguments.isEmpty()) {
			JsonArray jarray = new JsonArray();
			for (Object arg : arguments) {
				jarray.add(argToString(arg));
			}
			this.getJsonElement().add("messageArguments", jarray);
		}
	}

	public JsonLogRecord toLogRecord(Level level) {

		buildArguments();
		buildContext();

		// Create Record
		// Without a message, e.g. no addMessage call, the record's message is null.
		JsonElement message = this.getJsonElement().get("message");
		JsonLogRecord record = new JsonLogRecord(level, message != null && !message.isJsonNull() ? message.getAsString() : null);
		record.setJsonElement(this.getJsonElement());

		record.setThrown(this.expetion);
		addMessageArgumentsToLogRecord(record);
		setLoggerNameToLogRecord(record);

		return record;
	}

	public JsonLogRecord toWarningLogRecord() {
		return toLogRecord(Level.WARNING);
	}

	public JsonLogRecord toSevereLogRecord() {
		return toLogRecord(Level.SEVERE);
	}

	public JsonLogRecord toInfoLogRecord() {
		return toLogRecord(Level.INFO);
	}

	/**
	 * Add the Logger class Name for filtering
	 * 
	 * @param record
	 */
	private void setLoggerNameToLogRecord(JsonLogRecord record) {
		// The first frame outside this builder is the caller, whose class names the record.
		Throwable throwable = new Throwable();

		StackTraceElement[] stackTrace = throwable.getStackTrace();

		for (StackTraceElement element : stackTrace) {
			// Only an exact class-name match is skipped, so a frame from a subclass of this
			// builder would itself become the logger name.
			if (!JsonLoggingMessageBuilder.class.getName().equals(element.getClassName())) {
				record.setLoggerName(element.getClassName());
				break;
			}
		}
	}

	/**
	 * Build the context
	 */
	protected void buildContext() {
		for (Object value : contexts) {
			// Every accepting builder adds its own entry, so a value that two builders accept
			// appears twice. The order follows the registry's HashMap, not the order of
			// registration.
			for (JsonContextBuilder builder : JsonLogging.INSTANCE().getContextBuilders()) {
				if (builder.accept(value)) {
					getContext().add(builder.build(value));
				}
			}
		}
	}

	/**
	 * Add the Arguments to the Message
	 * 
	 * @param record
	 */
	private void addMessageArgumentsToLogRecord(JsonLogRecord record) {
		if (!arguments.isEmpty()) {
			// The parameters hold the original objects, whereas "messageArguments" holds their
			// string forms.
			record.setParameters(arguments.toArray());
		}
	}

	protected void addArgs(Object... args) {
		// Null or empty varargs add nothing.
		if (args != null && args.length > 0) {
			for (Object arg : args) {
				arguments.add(arg);
			}
		}
	}

	protected String argToString(Object arg) {

		String result = null;

		// Strings are returned unchanged without consulting any builder. For other values the last
		// accepting builder's text wins, and toString() is the fallback; a null argument stays
		// null.
		if (arg instanceof String) {
			result = (String) arg;
		} else {
			for (JsonContextBuilder builder : JsonLogging.INSTANCE().getContextBuilders()) {
				if (builder.accept(arg)) {

					// Values already in contexts are skipped here because buildContext adds them
					// afterwards. For example, new File("/tmp/report.txt") passed only as an
					// argument gets its file entry here and "report.txt" as its text.
					if (!contexts.contains(arg)) {
						getContext().add(builder.build(arg));
					}

					result = builder.getAsArgumentString(arg);
				}
			}
		}

		return result != null || arg == null ? result : arg.toString();
	}

	protected JsonArray getContext() {
		// The "context" array is created on first use, so a message without context carries no
		// such property.
		JsonElement element = getJsonElement().get("context");
		if (element == null) {
			element = new JsonArray();
			getJsonElement().add("context", element);
		}

		return (JsonArray) element;
	}

	/**
	 * Turns a Throwable into an object with its message as "name", its runtime class as "clazz"
	 * and one entry per stack frame. As an argument it reads as its message.
	 */
	static class ThrowableContextBuilder implements JsonContextBuilder {

		@Override
		public boolean accept(Object value) {
			return (value instanceof Throwable);
		}

		@Override
		public JsonElement build(Object value) {

			Throwable ex = (Throwable) value;

			JsonObject ctx = new JsonObject();

			ctx.addProperty("name", ex.getMessage());
			ctx.addProperty("clazz", value.getClass().getName());

			JsonArray stackTraceArray = new JsonArray();
			for (StackTraceElement element : ex.getStackTrace()) {

				JsonObject frame = new JsonObject();

				frame.addProperty("className", element.getClassName());
				frame.addProperty("lineNumber", element.getLineNumber());
				frame.addProperty("fileName", element.getFileName());
				frame.addProperty("methodName", element.getMethodName());

				stackTraceArray.add(frame);
			}

			ctx.add("stackTrace", stackTraceArray);

			return ctx;
		}

		@Override
		public String getAsArgumentString(Object value) {
			return ((Throwable) value).getMessage();
		}
	}

	/**
	 * Accepts only strings whose first character is '{' and parses them as JSON. argToString
	 * returns strings before asking any builder, so this builder applies only to strings passed to
	 * addContext.
	 */
	static class JsonStringToJsonContextBuilder implements JsonContextBuilder {

		protected Gson gson = new GsonBuilder().create();

		@Override
		public boolean accept(Object value) {

			if (value instanceof String) {
				if (!value.toString().isEmpty() && value.toString().charAt(0) == '{') {
					return true;
				}
			}

			return false;
		}

		@Override
		public JsonElement build(Object value) {
			return gson.fromJson(value.toString(), JsonElement.class);
		}

		@Override
		public String getAsArgumentString(Object value) {
			String result = value.toString();

			// For a JSON object the argument text is its "name" property; any other JSON value
			// keeps the original string.
			JsonElement element = gson.fromJson(value.toString(), JsonElement.class);
			if (element.isJsonObject()) {
				result = element.getAsJsonObject().get("name").getAsString();
			}

			return result;
		}
	}

	/**
	 * Describes a File by its name, absolute path and class name; as an argument it reads as the
	 * bare file name.
	 */
	static class FileContextBuilder implements JsonContextBuilder {

		@Override
		public boolean accept(Object value) {
			return (value instanceof File);
		}

		@Override
		public JsonElement build(Object value) {

			File file = (File) value;

			JsonObject ctx = new JsonObject();

			ctx.addProperty("name", file.getName());
			ctx.addProperty("path", file.getAbsolutePath());
			ctx.addProperty("clazz", File.class.getName());

			return ctx;
		}

		@Override
		public String getAsArgumentString(Object value) {
			File file = (File) value;

			return file.getName();
		}
	}
}
