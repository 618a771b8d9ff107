/*
 * Checks how ArgsReader sorts command-line words into plain parameters, switches and key=value
 * properties, how a help word stops reading, and how changed prefixes and delimiters alter that
 * sorting. Each test builds a reader, calls read with a word list and then queries the getters.
 * The first test also reuses one reader for a second read, so it shows what is kept between calls.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ArgsReaderTest {

	@Test
	void u1_readsParametersSwitchesAndProperties() {
		ArgsReader reader = new ArgsReader();
		// Only input.txt and out become parameters, so the empty word is neither a parameter nor a
		// property, and the escaped colon in a\:b stays part of the key a:b.
		assertTrue(reader.read("input.txt", "-verbose", "mode=\"fast run\"", "", "out", "a\\:b=1"));
		assertEquals(List.of("input.txt", "out"),
				reader.getParameters().stream().map(ArgsParameter::getValue).collect(Collectors.toList()));
		assertTrue(reader.isSwitch("verbose"));
		// Switch names are stored without their dash prefix.
		assertFalse(reader.isSwitch("-verbose"));
		assertEquals("fast run", reader.getProperty("mode").getValue());
		assertEquals("1", reader.getProperty("a:b").getValue());
		assertEquals(2, reader.getProperties().size());
		assertFalse(reader.isHelp());

		// A delimiter with no word character before it makes no property.
		assertTrue(reader.read("=x", "a.=b"));
		// Both words become parameters, and a count of 2 rather than 4 shows that each read drops
		// the results of the previous one.
		assertEquals(2, reader.getParameters().size());
	}

	@Test
	void u1_helpEndsReadingAndPrefixesApply() {
		ArgsReader reader = new ArgsReader();
		// read returns false once --help is seen, and y after it is not read, so x is the only
		// parameter.
		assertFalse(reader.read("x", "--help", "y"));
		assertTrue(reader.isHelp());
		assertEquals(1, reader.getParameters().size());
		// A call with no words also returns false.
		assertFalse(reader.read());

		reader.setSwitchPrefix("/");
		reader.setPropertyPrefix("-D");
		assertTrue(reader.read("/debug", "-Dlevel=3", "plain=1"));
		assertEquals("debug", reader.getSwitches().get(0).getValue());
		assertEquals("3", reader.getProperty("level").getValue());
		// With a property prefix set, a word without that prefix stays a plain parameter even
		// though it holds the delimiter.
		assertNull(reader.getProperty("plain"));
		assertEquals("plain=1", reader.getParameters().get(0).getValue());
	}

	@Test
	void u1_longerDelimiterKeepsWholeValue() {
		ArgsReader reader = new ArgsReader();
		// The value starts after the whole delimiter, so key:=value gives value rather than
		// =value.
		reader.setPropertyDelimiter(":=");
		assertTrue(reader.read("key:=value"));
		assertEquals("value", reader.getProperty("key").getValue());
	}
}
