/*
 * Checks that MultiStatusCreator turns a throwable into an ERROR multi-status that carries the
 * plug-in id, the throwable's message and the throwable itself, with one child status for each
 * line of its printed stack trace.
 */
package com.lorrilix.libraries.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class MultiStatusCreatorTest {

	@Test
	void c4_throwableBecomesMultiStatusWithOneChildPerTraceLine() {
		RuntimeException root = new IllegalArgumentException("root cause");
		// The cause gives the printed trace a "Caused by:" section, which the child statuses have
		// to reproduce.
		IllegalStateException failure = new IllegalStateException("boom", root);

		IStatus status = MultiStatusCreator.createMultiStatusFromException(failure, "my.plugin");

		assertTrue(status.isMultiStatus());
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("my.plugin", status.getPlugin());
		assertEquals("boom", status.getMessage());
		assertSame(failure, status.getException());

		IStatus[] children = status.getChildren();
		// The first trace line is the exception's toString, here "java.lang.IllegalStateException:
		// boom".
		assertEquals(failure.toString(), children[0].getMessage());
		// The second child is the top frame, which lies inside this test method, so the method
		// name is searched for instead of matching a whole line.
		assertTrue(children[1].getMessage().contains("c4_throwableBecomesMultiStatusWithOneChildPerTraceLine"));
		// Where the cause line falls depends on how many frames come before it, so any child may
		// match.
		assertTrue(Arrays.stream(children).anyMatch(c -> c.getMessage().equals("Caused by: " + root)));
		for (IStatus child : children) {
			assertEquals(IStatus.ERROR, child.getSeverity());
			assertEquals("my.plugin", child.getPlugin());
			assertFalse(child.getMessage().contains("\n"));
		}
	}
}
