/*
 * A leaf scoring every input 1.0, which leaves a product in And unchanged.
 */
package com.lorrilix.libraries.util.query.terms;

public class Nop extends Val {

	@Override
	public float eval(Object o) {
		return 1.0f;
	}

	@Override
	public String toString() {
		return "nop" /* NOP */;
	}

}
