package com.lorrilix.libraries.util.common;

import java.util.Comparator;

/**
 * Use it like a wrapper to combine two or more comparators in first order of
 * presented list to one comparator. Subsequently, only the rest of objects having the same sort
 * order in one comparator will be compared with second comparator etc. until a decision
 * had been made.
 * @param <T>
 */
public class CompoundComparator<T> implements Comparator<T> {

	private final Comparator<T>[] comparators;
	
	/**
	 * Creates a new instance with specified comparators in first order of occurrence.
	 */
	@SafeVarargs
	public CompoundComparator(Comparator<T>... comparators) {
		// The array is kept as passed. With no comparators, every pair compares as equal.
		this.comparators = comparators;
	}
	
	/**
	 * Returns negative, zero, or positive number if the first object is less than, equal to, or
	 * greater than the second object.
	 */
	@Override
	public int compare(T o1, T o2) {
		int r = 0;
		for(Comparator<T> comparator : comparators) {
			// The first non-zero result decides; later comparators only break ties.
			r = comparator.compare(o1, o2);
			if (r != 0) {
				break;
			}
		}
		return r;
	}

}
