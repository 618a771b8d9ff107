/*
 * Handles every bean with a non-empty fileName, names its log file after that value, and formats
 * each record as its message text alone.
 */
package com.lorrilix.libraries.util.logging;

import com.lorrilix.libraries.util.common.StringUtil;

public class SimpleJsonLoggingFormater implements JsonLoggingFormater {

	@Override
	public boolean accept(LoggingBean value) {
		return !StringUtil.isEmpty(value.getFileName());
	}

	@Override
	public String logFileName(LoggingBean value) {
		return value.getFileName();
	}

	@Override
	public JsonFormatter createFormatter() {
		return new JsonFormatter() {

			@Override
			public String format(JsonLogRecord record) {
				return record.getMessage();
			}
		};
	}
}
