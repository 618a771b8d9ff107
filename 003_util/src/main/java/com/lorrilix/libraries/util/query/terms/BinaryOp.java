/*
 * Holds the two operands of a two-child operator and iterates them left then right, so tree
 * walkers see both children.
 */
package com.lorrilix.libraries.util.query.terms;

import java.util.Arrays;
import java.util.Iterator;

public abstract class BinaryOp extends Op {

	protected final Term left;
	protected final Term right;

	public BinaryOp(final Term l, final Term r) {
		left = l;
		right = r;
	}

	@Override
	public Iterator<Term> iterator() {
		return Arrays.asList(left, right).iterator();
	}

}
