package com.lorrilix.libraries.testprovider;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * The handler that TestLoggingProvider names in extraHandlers, a class of the test bundle only. It
 * notes the last message it publishes in a system property.
 */
public class TestHandler extends Handler {

	public static final String LAST_MESSAGE = "testprovider.lastMessage";

	@Override
	public void publish(LogRecord record) {
		System.setProperty(LAST_MESSAGE, record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
