/*
 * Holds the single operand of a one-child operator and yields it as the only child when iterated.
 */
package com.lorrilix.libraries.util.query.terms;

import java.util.Arrays;
import java.util.Iterator;

public abstract class UnaryOp extends Op {

	protected final Term child;

	public UnaryOp(final Term _child) {
		child = _child;
	}

	@Override
	public Iterator<Term> iterator() {
		return Arrays.asList(child).iterator();
	}

}
