/*
 * Scores a disjunction as l + r - l*r; for example 0.5 and 0.8 give 1.3 - 0.4 = 0.9.
 */
package com.lorrilix.libraries.util.query.terms;

public class Or extends BinaryOp {

	public Or(final Term l, final Term r) {
		super(l, r);
	}

	@Override
	public float eval(Object o) {
		float l = left.eval(o);
		float r = right.eval(o);
		return l + r - l * r;
	}

	@Override
	public String toString() {
		return "or" /* OR */;
	}

}
