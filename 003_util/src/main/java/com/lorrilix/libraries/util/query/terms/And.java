/*
 * Scores a conjunction as the product of both children's scores; for example 0.5 and 0.8 give 0.4.
 */
package com.lorrilix.libraries.util.query.terms;

public class And extends BinaryOp {

	public And(final Term l, final Term r) {
		super(l, r);
	}

	@Override
	public float eval(Object o) {
		float l = left.eval(o);
		float r = right.eval(o);

		return l * r;
	}

	@Override
	public String toString() {
		return "and" /* AND */;
	}

}
