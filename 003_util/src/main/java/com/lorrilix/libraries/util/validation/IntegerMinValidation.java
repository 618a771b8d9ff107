/*
 * Rejects Integer values below an inclusive lower bound, throwing a FAILED ValidationException.
 */
package com.lorrilix.libraries.util.validation;

import java.text.MessageFormat;

public class IntegerMinValidation extends AbstractValidation<Integer> {
	private final Integer min;
	private static final String DefaultMessage = "Value [{0}] must be greater or equal than [{1}]";
	public IntegerMinValidation(Integer min) {
		super(Integer.class);
		// A null bound becomes Integer.MIN_VALUE, which leaves the lower side open.
		this.min = min == null ? Integer.MIN_VALUE : min;
	}

	public void validate(Integer value) {
		super.validate(value);
		// The bound is inclusive: min 3 accepts 3 and rejects 2.
		if (value < min) {
			throw new ValidationException(ValidationStatus.FAILED, MessageFormat.format(
					IntegerMinValidation.DefaultMessage, value, min));
		}
	}
}
