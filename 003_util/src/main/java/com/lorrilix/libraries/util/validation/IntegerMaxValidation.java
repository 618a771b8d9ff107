/*
 * Rejects Integer values above an inclusive upper bound, throwing a FAILED ValidationException.
 */
package com.lorrilix.libraries.util.validation;

import java.text.MessageFormat;

public class IntegerMaxValidation extends AbstractValidation<Integer> {
	private final Integer max;
	private static final String DefaultMessage = "Value [{0}] must be lower or equal than [{1}]";

	public IntegerMaxValidation(Integer max) {
		super(Integer.class);
		// A null bound becomes Integer.MAX_VALUE, so no value can fail.
		this.max = max == null ? Integer.MAX_VALUE : max;
	}

	public void validate(Integer value) {
		super.validate(value);
		// The bound is inclusive: max 5 accepts 5 and rejects 6.
		if (value > max) {
			throw new ValidationException(ValidationStatus.FAILED, MessageFormat.format(
					IntegerMaxValidation.DefaultMessage, value, max));
		}
	}
}
