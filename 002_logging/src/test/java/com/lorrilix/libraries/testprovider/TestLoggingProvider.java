package com.lorrilix.libraries.testprovider;

import com.lorrilix.libraries.logging.LoggingConfiguration;
import com.lorrilix.libraries.logging.LoggingConfigurationManager;

import java.util.Properties;

/**
 * The loggingConfiguration provider of the test bundle that EquinoxIT builds. It adds its own
 * TestHandler and notes each call in a system property; whether it skips the defaults is read from
 * another.
 */
public class TestLoggingProvider implements LoggingConfiguration {

	public static final String CALLS = "testprovider.calls";
	public static final String SKIP_DEFAULTS = "testprovider.skipDefaults";

	@Override
	public boolean isSkipDefaultConfiguration() {
		return Boolean.getBoolean(SKIP_DEFAULTS);
	}

	@Override
	public void initLoggingConfiguration(LoggingConfigurationManager loggingConfigurationManager) {
		Properties properties = new Properties();
		properties.setProperty("extraHandlers", TestHandler.class.getName());
		properties.setProperty(TestHandler.class.getName() + ".formatter", "java.util.logging.SimpleFormatter");
		loggingConfigurationManager.initLoggerClasses(properties);
		System.setProperty(CALLS, Integer.toString(Integer.getInteger(CALLS, 0) + 1));
	}
}
