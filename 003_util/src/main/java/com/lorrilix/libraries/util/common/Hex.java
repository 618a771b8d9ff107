/*
 * Formats longs as upper-case hexadecimal padded to whole bytes, bare or with a "0x" or "$"
 * prefix.
 */
package com.lorrilix.libraries.util.common;

/**
 * Hexadecimal string representation of integer values.
 */
public class Hex {

	private Hex() {
	}
	
	public static String x(long val) {
		return "0x" + toString(val);
	}
	
	public static String x8(int val) {
		// Masking keeps only the low byte, so -1 gives "0xFF".
		return x(val & 0xFF);
	}
		
	public static String $(long val) {
		return "$" + toString(val);
	}
	
	public static String toString(long val) {
		String h = Long.toHexString(val).toUpperCase();
		if (h.length() % 2 != 0)
			h = "0" + h;
		return h;
	}
}
