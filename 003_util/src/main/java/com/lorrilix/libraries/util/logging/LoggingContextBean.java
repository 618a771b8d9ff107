package com.lorrilix.libraries.util.logging;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A context object read back from its json form by ContextBeanTypeAdapter.
 */
public class LoggingContextBean {

	private String name;
	private String clazz;
	private final Map<String, String> values = new LinkedHashMap<>();
	private Map<String, Object> sub;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	/**
	 * The string members other than name and clazz, in the order read.
	 */
	public Map<String, String> getValues() {
		return values;
	}

	public void add(String name, String value) {
		values.put(name, value);
	}

	public Map<String, Object> getSub() {
		return sub;
	}

	public void setSub(Map<String, Object> sub) {
		this.sub = sub;
	}
}
