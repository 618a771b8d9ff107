/*
 * Tests the grouped Properties store. Entries with and without a group and a version are saved as
 * XML, and reading the file back yields the same entries. Entries can be selected by group, and a
 * default is returned for a missing key.
 */
package com.lorrilix.libraries.util.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTest {

	/**
	 * Renders entries as key=value@group and sorts them, so the assertions do not depend on the
	 * order in which entries come back.
	 */
	private static String dump(List<Entry> entries) {
		return entries.stream().map(e -> e.getKey() + "=" + e.getValue() + "@" + e.getGroup()).sorted()
				.collect(Collectors.joining(","));
	}

	@Test
	void u28_groupsSavedAsXmlAndLoadedBack(@TempDir Path dir) throws Exception {
		Properties properties = new Properties();
		properties.setVersion("1.0");
		properties.setProperty("b", "2", "g1");
		properties.setProperty("a", "1");
		// The value holds XML special characters and must come back unescaped after the round
		// trip.
		properties.setProperty("c", "<3&>", "g1");
		Path file = dir.resolve("p.xml");
		properties.storeToXML(file);

		Properties loaded = Properties.readXML(file);
		assertEquals("1.0", loaded.getVersion());
		// The entry set without a group reports its group as null.
		assertEquals("a=1@null,b=2@g1,c=<3&>@g1", dump(loaded.getEntries()));
		assertEquals("b=2@g1,c=<3&>@g1", dump(loaded.getEntries("g1")));
		// Passing null selects nothing, even though "a" has no group.
		assertTrue(loaded.getEntries(null).isEmpty());
		assertEquals("d", loaded.getProperty("x", "d"));
	}
}
