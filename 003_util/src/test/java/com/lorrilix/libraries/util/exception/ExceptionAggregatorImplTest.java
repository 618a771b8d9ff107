/*
 * Checks that ExceptionAggregatorImpl folds exceptions one at a time into a single result. No
 * exceptions give null, and one gives that exception itself. Several give an AggregateException
 * whose causes keep their order and whose message numbers each cause together with its cause
 * chain.
 */
package com.lorrilix.libraries.util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExceptionAggregatorImplTest {

	/**
	 * Passes each exception together with the result so far, using a new aggregator for every
	 * call, so all collected state lives in the returned exception.
	 */
	private static RuntimeException collect(List<RuntimeException> exceptions) {
		RuntimeException result = null;
		for (RuntimeException e : exceptions) {
			result = new ExceptionAggregatorImpl().aggregate(e, result);
		}
		return result;
	}

	@Test
	void u31_collectsIntoOneAggregate() {
		assertNull(collect(List.of()));
		RuntimeException first = new RuntimeException("first");
		assertSame(first, collect(List.of(first)));

		RuntimeException second = new IllegalStateException("second", new RuntimeException("root"));
		AggregateException all = (AggregateException) collect(List.of(first, second, new RuntimeException("third")));
		assertEquals(3, all.getCauses().size());
		assertSame(second, all.getCauses().get(1));
		assertEquals("3 exceptions have been thrown:\n1) Exception 1/3:\nfirst\n\n2) Exception 2/3:\nsecond\nCaused by: root\n\n"
				+ "3) Exception 3/3:\nthird\n\n", all.getMessage());

		// A null cause is not aggregated.
		AggregateException none = new AggregateException("none", null).addCause(first);
		assertEquals(List.of(first), none.getCauses());
		assertEquals("none", none.getMessage());
	}
}
