/*
 * Checks that ReflectionConstructorUtil finds a constructor by parameter types and then calls it
 * with arguments placed by their type, not by their order. resolveConstructor accepts a subtype
 * where the constructor wants a supertype, and returns null when no constructor fits. An exception
 * thrown inside the constructor reaches the caller as the cause of a ReflectionUtilException.
 */
package com.lorrilix.libraries.util.reflect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReflectionConstructorUtilTest {

	/**
	 * Pair has two public constructors, so a lookup with one StringBuilder argument can only
	 * succeed through the CharSequence one, by assignability.
	 */
	public static class Pair {
		final String a;
		final String b;

		public Pair(String a, String b) {
			this.a = a;
			this.b = b;
		}

		public Pair(CharSequence a) {
			this(a.toString(), null);
		}
	}

	public static class Counted {
		final String name;
		final int n;

		public Counted(String name, int n) {
			// The check runs inside the constructor, so the test can see the constructor's own
			// exception come back as a cause.
			if (n < 0) {
				throw new IllegalArgumentException("negative");
			}
			this.name = name;
			this.n = n;
		}
	}

	/**
	 * Box has two int components, so type alone cannot place them; the call below shows that
	 * arguments of one type keep their order, 2 going to a and 5 to c.
	 */
	public record Box(int a, String b, int c) {
	}

	private final ReflectionConstructorUtil util = new ReflectionConstructorUtil();

	@Test
	void u35_instantiateWithArgumentsMatchedByType() {
		Constructor<?> pairConstructor = util.resolveConstructor(Pair.class, String.class, String.class);
		Pair pair = util.instanceByConstructor(Pair.class, pairConstructor, "a", "b");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(pair.a, pair.b));

		Constructor<?> countedConstructor = util.resolveConstructor(Counted.class, String.class, int.class);
		// The arguments come as (7, "x") against a (String, int) constructor, yet "x" lands in
		// name and 7 in n, so each argument is placed by its type.
		Counted counted = util.instanceByConstructor(Counted.class, countedConstructor, 7, "x");
		assertEquals("x", counted.name);
		assertEquals(7, counted.n);

		Constructor<?> boxConstructor = util.resolveConstructor(Box.class, int.class, String.class, int.class);
		assertEquals(new Box(2, "crate", 5), util.instanceByConstructor(Box.class, boxConstructor, 2, "crate", 5));
	}

	@Test
	void resolvesByAssignabilityAndUnwrapsConstructorErrors() {
		Constructor<?> c = util.resolveConstructor(Pair.class, StringBuilder.class);
		assertArrayEquals(new Class<?>[] { CharSequence.class }, c.getParameterTypes());
		assertEquals("sb", util.instanceByConstructor(Pair.class, c, new StringBuilder("sb")).a);
		// No Counted constructor takes a Double, and the result is null rather than an exception.
		assertNull(util.resolveConstructor(Counted.class, Double.class));

		Constructor<?> counted = util.resolveConstructor(Counted.class, String.class, int.class);
		ReflectionUtilException e = assertThrows(ReflectionUtilException.class,
				() -> util.instanceByConstructor(Counted.class, counted, "x", -1));
		assertEquals("negative", e.getCause().getMessage());
	}
}
