/*
 * Checks Differ on small @DiffEntity classes whose annotation lists the properties to compare.
 * diff returns a root DiffNode named after the class or a given name. Child nodes are found by
 * property paths such as items[1] or part.label, and each node found holds a value pair with a
 * first and a second value. The tests cover changed scalars, list and primitive-array elements,
 * nested entities, elements added or removed, equal graphs and mismatched classes.
 */
package com.lorrilix.libraries.util.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.util.property.Property;

class DifferTest {

	@DiffEntity(properties = { "label" })
	public static class Part {
		private final String label;

		Part(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	@DiffEntity(properties = { "name", "items", "part" })
	public static class Order {
		private final String name;
		private final List<String> items;
		private final Part part;

		Order(String name, List<String> items, Part part) {
			this.name = name;
			this.items = items;
			this.part = part;
		}

		public String getName() {
			return name;
		}

		public List<String> getItems() {
			return items;
		}

		public Part getPart() {
			return part;
		}
	}

	@DiffEntity(properties = { "sizes" })
	public static class Sizes {
		private final int[] sizes;

		Sizes(int... sizes) {
			this.sizes = sizes;
		}

		public int[] getSizes() {
			return sizes;
		}
	}

	/**
	 * Looks up a node by a dotted, indexed property path and returns null when no node exists
	 * there.
	 */
	private static DiffNode find(DiffNode root, String path) {
		return root.getChildNodeForProperty(new Property(path));
	}

	@Test
	void u17_differFindsChangedAddedAndNestedValues() throws Exception {
		Order o1 = new Order("A", List.of("a", "b", "c"), new Part("x"));
		Order o2 = new Order("B", List.of("a", "z", "c", "d"), new Part("y"));
		Differ differ = new Differ();
		DiffNode root = differ.diff(o1, o2);
		assertEquals("Order", root.getName());
		assertTrue(root.hasDifferences());
		// The root contains differences but is not itself a differing node.
		assertFalse(root.isDifference());

		DiffNode name = find(root, "name");
		assertTrue(name.isDifference());
		assertEquals("B", name.getValuePair().getValue2());

		// Only differing list elements get nodes; the path index is the list index.
		DiffNode changed = find(root, "items[1]");
		assertEquals("b", changed.getValuePair().getValue1());
		assertEquals("z", changed.getValuePair().getValue2());
		// Equal elements get no node, so index 0 finds nothing.
		assertNull(find(root, "items[0]"));
		DiffNode added = find(root, "items[3]");
		// An element present only in the second list has a null first value.
		assertNull(added.getValuePair().getValue1());
		assertEquals("d", added.getValuePair().getValue2());
		// Without an index, the list path gives the same node as items[1], the lower of the two
		// differing indexes.
		assertSame(changed, find(root, "items"));

		DiffNode label = find(root, "part.label");
		// The path starts with the root name Order.
		assertEquals("Order.part.label", label.getPathWithLeftIndex());
		assertEquals("x", label.getValuePair().getValue1());
		assertEquals("y", label.getValuePair().getValue2());

		// Reversed, the extra element is removed: it has only a first value, at index 3.
		DiffNode removed = find(differ.diff(o2, o1), "items[3]");
		assertEquals("d", removed.getValuePair().getValue1());
		// The second index is -1 because the element has no counterpart in the second list.
		assertEquals(-1, removed.getValuePair().getIndex2());
		// Index 4 lies beyond both lists, so there is no node.
		assertNull(find(root, "items[4]"));
	}

	@Test
	void u17_equalGraphsAndTypeMismatch() throws Exception {
		Differ differ = new Differ();
		// A null list and an empty list compare as equal here, and the given name replaces the
		// class name on the root.
		DiffNode same = differ.diff("root", new Order("A", null, new Part("x")), new Order("A", List.of(), new Part("x")));
		assertEquals("root", same.getName());
		assertFalse(same.hasDifferences());
		assertFalse(same.hasChildren());

		// A part present on one side only is a leaf difference.
		DiffNode part = find(differ.diff(new Order("A", null, null), new Order("A", null, new Part("x"))), "part");
		assertTrue(part.isDifference());
		// With one side null, the differ does not descend into the label of Part.
		assertFalse(part.hasChildren());

		// Diffing objects of different classes throws DiffException.
		assertThrows(DiffException.class, () -> differ.diff(new Order("A", null, null), new Part("A")));

		// Arrays of primitives are compared element by element, like lists.
		DiffNode size = find(differ.diff(new Sizes(1, 2), new Sizes(1, 3)), "sizes[1]");
		// Primitive elements come back boxed, so they compare equal to Integer values.
		assertEquals(2, size.getValuePair().getValue1());
		assertEquals(3, size.getValuePair().getValue2());
	}

}
