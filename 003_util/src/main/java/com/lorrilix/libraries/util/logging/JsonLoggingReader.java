/*
 * Parses JSON log output back into LoggingBean objects whose message is already formatted with its
 * arguments. A record built by JsonLoggingMessageBuilder supplies its attached JSON element; any
 * other LogRecord is parsed from its message text.
 */
package com.lorrilix.libraries.util.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrilix.libraries.util.common.StringUtil;

import java.util.logging.LogRecord;
import java.util.regex.Pattern;

public class JsonLoggingReader {

	protected Gson gson;

	protected Pattern pattern_1 = Pattern.compile("(\\{[0-9]\\})");

	JsonLoggingReader() {
		gson = new GsonBuilder().create();
	}

	public static JsonLoggingReader create() {
		return new JsonLoggingReader();
	}

	public boolean isJson(String value) {

		// Empty text is not JSON. Text starting with a one-digit placeholder, as in "{0} of {1}",
		// is rejected even though it begins with '{'. Otherwise, text counts as JSON when it has
		// braces at both ends.
		boolean result = !StringUtil.isEmpty(value);

		if (result) {
			if (!pattern_1.matcher(value).lookingAt()) {
				result = (value.startsWith("{") && value.endsWith("}"));
			} else {
				result = false;
			}
		}

		return result;
	}

	public JsonObject read(String value) {
		return gson.fromJson(value, JsonObject.class);
	}

	public LoggingBean readAsBean(String value) {
		return (readAsBean(new JsonParser().parse(value)));
	}

	public LoggingBean readAsBean(LogRecord value) {
		LoggingBean result = null;

		if (value instanceof JsonLogRecord) {
			result = readAsBean((JsonLogRecord) value);
		} else {
			result = readAsBean(value.getMessage());
		}

		// readAsBean(JsonElement) has already formatted the message, and the bean's marker makes
		// this second call do nothing.
		result.buildMessage();

		return result;
	}

	public LoggingBean readAsBean(JsonLogRecord value) {
		return readAsBean(value.getJsonElement());
	}

	public LoggingBean readAsBean(JsonElement value) {
		LoggingBean result = new LoggingBean(value);
		result.buildMessage();
		return result;
	}
}
