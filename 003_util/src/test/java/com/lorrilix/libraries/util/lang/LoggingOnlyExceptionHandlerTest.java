package com.lorrilix.libraries.util.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LoggingOnlyExceptionHandlerTest {

	@Test
	void u32_logsUncaughtExceptionAsSevere() {
		List<String> logged = new ArrayList<>();
		Handler capture = new Handler() {
			@Override
			public void publish(LogRecord r) {
				logged.add(r.getLevel() + "|" + r.getMessage() + "|" + r.getThrown().getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(LoggingOnlyExceptionHandler.class.getName());
		logger.addHandler(capture);
		logger.setUseParentHandlers(false);
		try {
			RuntimeException e = new RuntimeException("boom");
			new LoggingOnlyExceptionHandler().handle(e);
			new LoggingOnlyExceptionHandler().handle("while saving", e);
			assertEquals(List.of("SEVERE|boom|boom", "SEVERE|while saving\nCaused by: |boom"), logged);
		} finally {
			logger.removeHandler(capture);
			logger.setUseParentHandlers(true);
		}
	}
}
