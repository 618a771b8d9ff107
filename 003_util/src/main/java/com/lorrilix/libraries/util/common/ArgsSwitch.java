package com.lorrilix.libraries.util.common;

/**
 * A command line switch, held without its prefix.
 */
public class ArgsSwitch {

	private final String value;

	public ArgsSwitch(String value) {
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
