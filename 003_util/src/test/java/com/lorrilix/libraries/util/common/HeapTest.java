/*
 * Checks Heap as a priority queue: elements added in any order come out smallest first with
 * duplicates kept, and a supplied comparator replaces natural ordering.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class HeapTest {

	@Test
	void u4_removesSmallestFirst() {
		Heap<Integer> heap = new Heap<>(0);
		for (int v : new int[] { 5, 3, 9, 1, 7, 3, 8, 2, 6 }) {
			heap.add(v);
		}
		assertEquals(9, heap.getSize());
		assertTrue(heap.contains(7));
		assertFalse(heap.contains(4));
		List<Integer> out = new ArrayList<>();
		while (!heap.isEmpty()) {
			out.add(heap.removeTop());
		}
		assertEquals(List.of(1, 2, 3, 3, 5, 6, 7, 8, 9), out);
		// top on an empty heap gives null rather than throwing.
		assertNull(heap.top());

		Heap<String> byComparator = new Heap<>(Comparator.<String>reverseOrder());
		for (String s : List.of("b", "d", "a", "c")) {
			byComparator.add(s);
		}
		// Under reverse order the largest string is on top. After d is removed, top shows c
		// without removing it.
		assertEquals("d", byComparator.removeTop());
		assertEquals("c", byComparator.top());
	}
}
