/*
 * Tests the predicate combinators and the Selector and Collector iteration helpers on a fixed
 * mixed list that includes a null and a Double. Selector filters an iterable with a predicate, and
 * Collector gathers what it yields in order. The static first, single and firstOrNull apply the
 * same filter to pick one element. The second test covers the errors of single and first and
 * removal through the selector into its source list.
 */
package com.lorrilix.libraries.util.predicate;

import static com.lorrilix.libraries.util.predicate.Predicates.and;
import static com.lorrilix.libraries.util.predicate.Predicates.instanceOf;
import static com.lorrilix.libraries.util.predicate.Predicates.isIn;
import static com.lorrilix.libraries.util.predicate.Predicates.not;
import static com.lorrilix.libraries.util.predicate.Predicates.notNull;
import static com.lorrilix.libraries.util.predicate.Predicates.or;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class PredicatesTest {

	/**
	 * Holds Integers, Strings, a null and the Double 3.0, so type tests, equality and null checks
	 * each have cases.
	 */
	private final List<Object> items = Arrays.asList(1, "a", null, 2, "b", 3.0);

	@Test
	void u11_selectAndCollectWithCombinedPredicates() {
		Predicate<Object> number = instanceOf(Number.class);
		Predicate<Object> oneOrB = isIn(Arrays.asList(1, "b"));
		// Numbers are 1, 2 and 3.0; removing those equal to 1 or "b" leaves 2 and 3.0, in list
		// order.
		assertEquals(List.of(2, 3.0),
				new Collector<Object>().collect(new Selector<>(items, and(number, not(oneOrB)))).getCollection());
		// 1 and "b" are in the set, and null fails notNull, so the OR keeps exactly those three;
		// instanceOf rejected null above.
		assertEquals(Arrays.asList(1, null, "b"),
				new Collector<Object>().collect(new Selector<>(items, or(oneOrB, not(notNull())))).getCollection());
		assertEquals("a", Selector.first(items, and(notNull(), not(number))));
		assertEquals("b", Selector.single(items, and(instanceOf(String.class), oneOrB)));
		// Nothing is a Long, so firstOrNull returns null where first would throw.
		assertNull(Selector.firstOrNull(items, instanceOf(Long.class)));
	}

	@Test
	void selectorSingleAndRemoveRules() {
		// single needs exactly one match: three Numbers raise MoreThanOneElementException, and
		// none raises NoSuchElementException.
		assertThrows(MoreThanOneElementException.class, () -> Selector.single(items, instanceOf(Number.class)));
		assertThrows(NoSuchElementException.class, () -> Selector.single(items, instanceOf(Long.class)));
		assertThrows(NoSuchElementException.class, () -> Selector.first(items, instanceOf(Long.class)));

		// Copied into an ArrayList because the selector's remove writes through to its source,
		// which the fixed-size Arrays.asList list would not allow.
		List<Object> source = new ArrayList<>(items);
		Selector<Object> selector = new Selector<>(source, instanceOf(String.class));
		assertTrue(selector.hasNext());
		// Repeated hasNext calls do not skip elements; the next call still yields "a".
		assertTrue(selector.hasNext());
		assertEquals("a", selector.next());
		selector.remove();
		assertFalse(source.contains("a"));
		assertTrue(selector.hasNext());
		// A second remove with no next since the last one throws, even after a hasNext call.
		assertThrows(IllegalStateException.class, selector::remove);
		assertEquals("b", selector.next());
		assertFalse(selector.hasNext());
	}
}
