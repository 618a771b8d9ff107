/*
 * Tests PropertyChangeManager, a shared registry of property change listeners kept per target
 * object. A listener for all properties and one for "name" are attached to one bean. Plain and
 * indexed changes are fired, and the test checks which listeners see them, in order. Listeners are
 * then removed either from every target or from one target.
 */
package com.lorrilix.libraries.util.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyChangeManagerTest {

	@Test
	void u14_oneRegistryOfListenersPerTarget() {
		// getInstance returns shared state, so listeners stay registered beyond this test unless
		// removed.
		PropertyChangeManager manager = PropertyChangeManager.getInstance();
		Object bean = new Object();
		List<String> seen = new ArrayList<>();
		PropertyChangeListener all = e -> {
			assertSame(bean, e.getSource());
			seen.add("all " + e.getPropertyName() + "=" + e.getNewValue());
		};
		PropertyChangeListener named = e -> seen.add("name " + e.getOldValue() + ">" + e.getNewValue()
				+ (e instanceof IndexedPropertyChangeEvent ? "@" + ((IndexedPropertyChangeEvent) e).getIndex() : ""));
		manager.addPropertyChangeListener(bean, all);
		manager.addPropertyChangeListener(bean, "name", named);
		manager.firePropertyChange(bean, "name", "a", "b");
		manager.firePropertyChange(bean, "name", "b", "b");
		manager.firePropertyChange(bean, "size", 1, 2);
		manager.fireIndexedPropertyChange(bean, "name", 3, "p", "q");
		manager.firePropertyChange(new Object(), "name", "x", "y");
		// Trace: a to b reaches both listeners, the all-properties one first. b to b fires
		// nothing. size reaches only the all-properties listener. The indexed change reaches both,
		// the named one with index 3. The other object's change reaches no one.
		assertEquals(List.of("all name=b", "name a>b", "all size=2", "all name=q", "name p>q@3"), seen);

		// Removing without a target drops the listener from every target, leaving only the named
		// listener on the bean.
		manager.removeAllPropertyChangeListener(all);
		assertEquals(1, manager.getPropertyChangeListeners(bean).length);
		assertTrue(manager.hasListeners(bean, "name"));
		// Removing with a target takes the named listener off the bean, so no listener remains for
		// "name".
		manager.removeAllPropertyChangeListener(bean, named);
		assertEquals(0, manager.getPropertyChangeListeners(bean).length);
		assertFalse(manager.hasListeners(bean, "name"));
		seen.clear();
		manager.firePropertyChange(bean, "name", "c", "d");
		assertTrue(seen.isEmpty());
	}
}
