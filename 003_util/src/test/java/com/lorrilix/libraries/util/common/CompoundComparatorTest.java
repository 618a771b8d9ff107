/*
 * Checks that CompoundComparator consults its comparators in order, with each later one deciding
 * only among elements the earlier ones rank equal, and that one with no comparators ranks
 * everything equal.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompoundComparatorTest {

	@Test
	void u9_laterComparatorsOnlyBreakTies() {
		List<String> words = new ArrayList<>(List.of("bb", "a", "ab", "c", "ba"));
		words.sort(new CompoundComparator<String>(Comparator.comparing(String::length), Comparator.naturalOrder()));
		assertEquals(List.of("a", "c", "ab", "ba", "bb"), words);
		assertEquals(0, new CompoundComparator<String>().compare("x", "y"));
	}
}
