/*
 * Checks an inclusive range by running the upper-bound check, then the lower one. A null min or
 * max leaves that side open.
 */
package com.lorrilix.libraries.util.validation;

public class IntegerRangeValidation implements Validator<Integer> {
	private final IntegerMaxValidation maxValidation;
	private final IntegerMinValidation minValidation;

	public IntegerRangeValidation(Integer min, Integer max) {
		this.maxValidation = new IntegerMaxValidation(max);
		this.minValidation = new IntegerMinValidation(min);
	}

	public void validate(Integer value) {
		// A null value fails here with ERROR, before the min check runs.
		maxValidation.validate(value);
		minValidation.validate(value);
	}

}
