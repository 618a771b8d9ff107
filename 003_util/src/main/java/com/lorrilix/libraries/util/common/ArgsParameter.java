package com.lorrilix.libraries.util.common;

/**
 * A plain command line argument, neither switch nor property.
 */
public class ArgsParameter {

	private final String value;

	public ArgsParameter(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
