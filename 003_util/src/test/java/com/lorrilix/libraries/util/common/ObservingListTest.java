/*
 * Checks that ObservingList calls the listeners registered for an operation type before that
 * operation changes the list, passing the list as source and the call's arguments. An exception
 * thrown by a listener stops the operation, and a removed listener is no longer called.
 */
package com.lorrilix.libraries.util.common;

import static com.lorrilix.libraries.util.common.ListDecorator.LISTENER_EVENT_TYPE.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObservingListTest {

	@Test
	void u7_listenersHearEachOperationBeforeItRuns() {
		ObservingList<String> list = new ObservingList<>();
		List<String> log = new ArrayList<>();
		list.addListener(ADD, e -> {
			assertSame(list, e.getSource());
			log.add("add " + Arrays.toString(e.getArgs()) + " size " + list.size());
		});
		list.addListener(ADD_WITH_INDEX, e -> log.add("addAt " + Arrays.toString(e.getArgs())));
		list.addListener(SET, e -> log.add("set " + Arrays.toString(e.getArgs())));
		list.addListener(REMOVE, e -> log.add("remove " + Arrays.toString(e.getArgs())));
		list.add("a");
		list.add(0, "b");
		list.set(1, "c");
		list.remove("b");
		// size 0 in the first entry shows that the ADD listener ran before a was stored.
		assertEquals(List.of("add [a] size 0", "addAt [0, b]", "set [1, c]", "remove [b]"), log);
		assertEquals(List.of("c"), list);

		ListListener<String> veto = e -> {
			throw new IllegalStateException("veto");
		};
		list.addListener(CLEAR, veto);
		// The throwing CLEAR listener vetoes the clear, so the one element stays.
		assertThrows(IllegalStateException.class, list::clear);
		assertEquals(1, list.size());
		// Removing the listener with the same type and instance lets clear go ahead.
		list.removeListener(CLEAR, veto);
		list.clear();
		assertTrue(list.isEmpty());
	}
}
