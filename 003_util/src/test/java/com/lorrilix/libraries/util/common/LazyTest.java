/*
 * Checks that Lazy computes its value through init only on the first get and again after reset,
 * and that LazyListDecorator builds its backing list on the first list operation. Counters in the
 * anonymous subclasses record each build.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LazyTest {

	@Test
	void u6_lazyValueAndListBuiltOnFirstUse() {
		AtomicInteger calls = new AtomicInteger();
		Lazy<String> lazy = new Lazy<>() {
			@Override
			protected String init() {
				return "v" + calls.incrementAndGet();
			}
		};
		assertFalse(lazy.initialized());
		assertEquals("v1", lazy.get());
		assertEquals("v1", lazy.get());
		assertTrue(lazy.initialized());
		// reset discards the cached value, so the next get calls init again and yields v2.
		lazy.reset();
		assertEquals("v2", lazy.get());

		AtomicInteger built = new AtomicInteger();
		LazyListDecorator<String> list = new LazyListDecorator<>() {
			@Override
			protected List<String> createDecoratedList() {
				built.incrementAndGet();
				return new ArrayList<>(List.of("a"));
			}
		};
		// Construction alone does not build the list.
		assertEquals(0, built.get());
		list.add("b");
		assertEquals(List.of("a", "b"), list);
		assertEquals(1, built.get());
	}
}
