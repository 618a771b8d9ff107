/*
 * Inverts its child's score as 1 minus it; a child score of 0.3 gives 0.7.
 */
package com.lorrilix.libraries.util.query.terms;

public class Not extends UnaryOp {

	public Not(final Term t) {
		super(t);
	}

	@Override
	public float eval(Object o) {
		return 1.0f - child.eval(o);
	}

	@Override
	public String toString() {
		return "not" /* NOT */;
	}

}
