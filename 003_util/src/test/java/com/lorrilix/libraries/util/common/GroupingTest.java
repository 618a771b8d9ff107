/*
 * Checks Grouping, which buckets elements under keys computed by a callback, and SortedGrouping,
 * whose provider also orders the keys. Groups keep elements in input order, representatives are
 * the first element of each group, and nonSingletonGroups keeps only groups with more than one
 * element.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GroupingTest {

	@Test
	void u3_groupsUnderComputedKeys() {
		Grouping<String> byLength = new Grouping<>(List.of("a", "bb", "c", "dd", "eee"), s -> new Key(s.length()));
		assertEquals(List.of("a", "c"), byLength.get(new Key(1)));
		assertEquals(Set.of(new Key(1), new Key(2)), byLength.nonSingletonGroups().keySet());
		// The order of plain-grouping representatives is not asserted, so they are compared as a
		// set.
		assertEquals(Set.of("a", "bb", "eee"), new HashSet<>(byLength.representatives()));

		SortedKeyProvider<String> initial = new SortedKeyProvider<>() {
			@Override
			public Key getKey(String s) {
				return new Key(s.substring(0, 1).toLowerCase());
			}

			@Override
			public int compare(Key a, Key b) {
				return ((String) a.element(0)).compareTo((String) b.element(0));
			}
		};
		SortedGrouping<String> sorted = new SortedGrouping<>(List.of("beta", "cat", "Alpha", "apple", "Bob"), initial);
		// Representatives follow the provider's key order a, b, c rather than input order, and
		// Alpha represents the a group because it comes before apple.
		assertEquals(List.of("Alpha", "beta", "cat"), sorted.representatives());
		assertEquals(List.of("beta", "Bob"), sorted.get(new Key("b")));
		assertEquals(Set.of(new Key("a"), new Key("b")), sorted.nonSingletonGroups().keySet());
		// A null provider is refused at construction.
		assertThrows(IllegalArgumentException.class, () -> new SortedGrouping<String>((SortedKeyProvider<String>) null));
	}
}
