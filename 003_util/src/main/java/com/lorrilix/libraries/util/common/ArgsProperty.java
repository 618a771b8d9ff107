package com.lorrilix.libraries.util.common;

import java.util.Arrays;

/**
 * A name value pair of command line arguments.
 * This class formulates no constraints on property values.
 */
public class ArgsProperty {

	/**
	 * Name and value both take part in equals and hashCode; either may be null.
	 */
	private final String[] pair = new String[2];
	
	public ArgsProperty(String name, String value) {
		this.pair[0] = name;
		this.pair[1] = value;
	}

	public String getName() {
		return pair[0];
	}
	
	public String getValue() {
		return pair[1];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(pair);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ArgsProperty) {
			return Arrays.equals(this.pair, ((ArgsProperty)obj).pair);
		}
		return false;
	}

	@Override
	public String toString() {
		// The value is quoted without escaping, e.g. name a and value b give a="b".
		return getName() + "=\"" + getValue() + "\"";
	}
}
