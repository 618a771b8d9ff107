/*
 * Checks that validators pass values that fit and otherwise throw a ValidationException whose
 * status tells a failed rule from an unusable value.
 */
package com.lorrilix.libraries.util.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ValidationTest {

	/**
	 * Compares both the status and the exact message text.
	 */
	private static void assertRejected(ValidationStatus status, String message, Executable call) {
		ValidationException e = assertThrows(ValidationException.class, call);
		assertEquals(status, e.getStatus());
		assertEquals(message, e.getMessage());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void u12_failingValueThrowsWithStatusAndMessage() {
		IntegerRangeValidation range = new IntegerRangeValidation(5, 10);
		// Both bounds are inclusive, so 5 and 10 pass.
		range.validate(5);
		range.validate(10);
		assertRejected(ValidationStatus.FAILED, "Value [11] must be lower or equal than [10]", () -> range.validate(11));
		assertRejected(ValidationStatus.FAILED, "Value [4] must be greater or equal than [5]", () -> range.validate(4));
		// A null value gives ERROR, not FAILED.
		assertRejected(ValidationStatus.ERROR, "Value must not be null", () -> range.validate(null));
		// Null bounds set no limit, so even Integer.MIN_VALUE passes.
		new IntegerRangeValidation(null, null).validate(Integer.MIN_VALUE);

		StringCollectionValidation colours = new StringCollectionValidation(List.of("red", "green"));
		colours.validate("red");
		assertRejected(ValidationStatus.FAILED, "Value [] is not a member of collection [[red, green]]",
				() -> colours.validate(""));
		assertRejected(ValidationStatus.ERROR, "Value must not be null", () -> colours.validate(null));

		// The raw Validator type lets a String through to a validator typed for Number, where the
		// type check reports a ClassCast ERROR.
		Validator numbers = new AbstractValidation<Number>(Number.class) {
		};
		numbers.validate(2.5);
		assertRejected(ValidationStatus.ERROR, "ClassCast Error: Cannot cast java.lang.String to java.lang.Number",
				() -> numbers.validate("2.5"));
	}
}
