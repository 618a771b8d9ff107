package com.lorrilix.libraries.util.properties;

import java.util.Properties;

/**
 * Reads the settings of one class from java.util.Properties: each key is the class name plus a
 * suffix, e.g. the suffix ".level" of ConsoleHandler looks up "...handler.ConsoleHandler.level".
 * Note: inside this package the plain name Properties would be the sibling class, so the import
 * above names java.util.Properties.
 */
public class PropertiesUtil {

	private final Class<?> clazz;

	protected final Properties properties;

	public PropertiesUtil(Class<?> clazz, Properties properties) {
		this.clazz = clazz;
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Null when the key is absent.
	 */
	public String getProperty(String suffix) {
		return properties.getProperty(clazz.getName() + suffix);
	}

	public String getStringProperty(String suffix, String defaultValue) {
		String value = getProperty(suffix);
		return value != null ? value : defaultValue;
	}

	/**
	 * A missing or unparsable value gives defaultValue.
	 */
	public int getIntProperty(String suffix, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(suffix).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Only "true" or "false" (any case) count; anything else gives defaultValue.
	 */
	public boolean getBooleanProperty(String suffix, boolean defaultValue) {
		String value = getProperty(suffix);
		if (value != null) {
			value = value.trim();
			if (value.equalsIgnoreCase("true")) {
				return true;
			} else if (value.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return defaultValue;
	}
}
