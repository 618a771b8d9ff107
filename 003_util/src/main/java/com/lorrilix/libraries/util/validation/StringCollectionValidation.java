/*
 * Accepts a non-null String only if the given collection contains it, and otherwise throws FAILED.
 */
package com.lorrilix.libraries.util.validation;

import java.text.MessageFormat;
import java.util.Collection;

public class StringCollectionValidation extends AbstractValidation<String> {
	private final Collection<String> possibleValues;
	private static final String DefaultMessage = "Value [{0}] is not a member of collection [{1}]";

	public StringCollectionValidation(Collection<String> possibleValues) {
		super(String.class);
		// Membership follows this collection's own contains method.
		this.possibleValues = possibleValues;
		
	}

	public void validate(String value) {
		// Null is rejected with ERROR before contains is ever called.
		super.validate(value);
		if (!(possibleValues.contains(value))) {
			throw new ValidationException(ValidationStatus.FAILED, MessageFormat.format(
					StringCollectionValidation.DefaultMessage, value, possibleValues));
		}
	}
}
