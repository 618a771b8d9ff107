package com.lorrilix.libraries.util.diff;

/**
 * The matching between list elements can be customized by implementing this interface.
 */
public interface ListElementMatcher {

	/**
	 * Checks whether the two given elements are considered to be equal.
	 * 
	 * @param element1 element in the first list (has index1)
	 * @param index1 the index in the first list.
	 * @param element2 element in the second list (has index2).
	 * @param index2 the index in the second list. 
	 * @return <code>true</code> indicating that both elements are considered to be equal (so we don't want to report differences).
	 */
	boolean matches(Object element1, int index1, Object element2, int index2);
}
