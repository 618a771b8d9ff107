package com.lorrilix.libraries.testprovider;

import com.lorrilix.libraries.logging.LoggingConfiguration;
import com.lorrilix.libraries.logging.LoggingConfigurationManager;

/**
 * The loggingConfiguration provider of the test bundle that EquinoxIT builds. It notes each call in
 * a system property; whether it skips the defaults is read from another.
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
		System.setProperty(CALLS, Integer.toString(Integer.getInteger(CALLS, 0) + 1));
	}
}
