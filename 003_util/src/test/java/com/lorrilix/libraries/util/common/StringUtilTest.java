/*
 * Checks the StringUtil formatting, whitespace, token, numbering and comparison helpers and the
 * Hex formatters, mostly with one assertion per behaviour.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void u10_stringAndHexHelpers() {
		// formatNumber writes the number with an exponent that is a multiple of three: 12340 gives
		// 12.3E3, and 0.005 gives 5.0E-3.
		assertEquals("12.3E3", StringUtil.formatNumber(12340, 1));
		assertEquals("5.0E-3", StringUtil.formatNumber(0.005, 2));
		assertEquals("-20.0E-3", StringUtil.formatNumber(-0.02, 2));
		assertEquals("a b", StringUtil.normalize("  a\t\tb \n"));
		assertEquals("parse XML File 2", StringUtil.expandCamelCase("parseXMLFile2"));
		// tokenize trims each token and drops empty ones, so " a ;; b c ;" yields a and b c.
		assertArrayEquals(new String[] { "a", "b c" }, StringUtil.tokenize(" a ;; b c ;", ";"));
		assertEquals("x, y", StringUtil.toString(List.of("x", "y"), ","));
		assertEquals("x;y", StringUtil.join(new Object[] { "x", "y" }, ";"));
		assertArrayEquals(new Object[] { 3, "12a" }, StringUtil.parseNumbering("3.12a"));
		// The result fits the given length including the three dots: 3 letters plus ... makes 6.
		assertEquals("abc...", StringUtil.trimToLength("abcdefgh", 6));
		// null sorts before a non-null string instead of throwing.
		assertTrue(StringUtil.saveCompareTo(null, "a") < 0);
		assertTrue(StringUtil.isEmpty(" \t"));
		assertFalse(StringUtil.isEmpty(" x"));
		assertEquals("0x0ABC", Hex.x(0xABC));
		assertEquals("$FF", Hex.$(255));
	}
}
