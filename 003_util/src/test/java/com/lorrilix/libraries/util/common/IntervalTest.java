/*
 * Checks closed Interval bounds, containment and printing, then LongInterval set operations:
 * subtract, intersect, simplify, complement, iteration, counting and serialization. The li helper
 * keeps the expected lists short.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IntervalTest {

	private static LongInterval li(long lower, long upper) {
		return new LongInterval(lower, upper);
	}

	@Test
	void u2_intervalArithmetic() {
		Interval<Integer> a = new Interval<>(1, 3);
		assertTrue(a.contains(3));
		assertFalse(a.contains(4));
		assertTrue(a.intersects(new Interval<>(3, 5)));
		assertFalse(a.intersects(new Interval<>(4, 5)));
		assertTrue(new Interval<>(1, 10).contains(a));
		assertFalse(a.contains(new Interval<>(2, 4)));
		// A range prints as [lower..upper] and a one-point interval as [lower].
		assertEquals("[1..3] [5]", a + " " + new Interval<>(5, 5));
		// A lower bound above the upper bound is refused.
		assertThrows(IllegalArgumentException.class, () -> new Interval<>(2, 1));

		LongInterval ten = li(1, 10);
		// Subtracting a middle piece splits [1..10] in two. Cutting off an end leaves one piece, a
		// disjoint interval leaves the original, and a covering one leaves an empty list.
		assertEquals(List.of(li(1, 3), li(7, 10)), ten.subtract(li(4, 6)));
		assertEquals(List.of(li(5, 10)), ten.subtract(li(0, 4)));
		assertEquals(List.of(li(1, 3)), ten.subtract(li(4, 12)));
		assertEquals(List.of(ten), ten.subtract(li(11, 12)));
		assertTrue(ten.subtract(li(0, 12)).isEmpty());
		// Bounds are inclusive, so [1..3] and [3..5] meet in [3..3], and disjoint intervals give
		// null.
		assertEquals(li(3, 3), li(1, 3).intersect(li(3, 5)));
		assertNull(li(1, 3).intersect(li(4, 5)));

		List<LongInterval> input = new ArrayList<>(List.of(li(4, 6), li(10, 12), li(1, 3)));
		// simplify orders and merges intervals with no gap between them: [1..3] and [4..6] touch,
		// so they join into [1..6].
		assertEquals(List.of(li(1, 6), li(10, 12)), LongInterval.simplify(input));
		// The input list keeps its order, so simplify does not sort it in place.
		assertEquals(li(4, 6), input.get(0));
		// complement returns the parts of the outer interval that the list leaves uncovered, in
		// ascending order even from an unsorted list: [0..20] without [3..5] and [8..9] leaves
		// [0..2], [6..7] and [10..20].
		assertEquals(List.of(li(0, 2), li(6, 7), li(10, 20)),
				LongInterval.complement(li(0, 20), List.of(li(8, 9), li(3, 5))));
		assertEquals(List.of(li(0, 20)), LongInterval.complement(li(0, 20), List.of()));

		List<Long> values = new ArrayList<>();
		li(3, 5).forEach(values::add);
		assertEquals(List.of(3L, 4L, 5L), values);
		// count includes both ends: 5 - 3 + 1 = 3.
		assertEquals(3, li(3, 5).count());
	}

	@Test
	void u2_longIntervalSurvivesSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(li(3, 7));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			LongInterval back = (LongInterval) in.readObject();
			assertEquals(li(3, 7), back);
			assertEquals(5, back.count());
		}
	}
}
