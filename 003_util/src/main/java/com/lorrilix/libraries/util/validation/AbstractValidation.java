package com.lorrilix.libraries.util.validation;

public abstract class AbstractValidation<T> implements Validator<T> {
	private final Class<T> clazz;

	protected AbstractValidation(Class<T> clazz) {
		this.clazz = clazz;
	}

	private void checkNULL(T value) {
		if (value == null) {
			throw new ValidationException(ValidationStatus.ERROR,
					"Value must not be null");
		}
	}

	private void checkClass(T value) {
		Class<?> theClazz = value.getClass();
		// Checks that the value's runtime class is assignable to the class given at construction.
		// This catches unchecked casts that slip past generics.
		if (!clazz.isAssignableFrom(theClazz)) {
			throw new ValidationException(ValidationStatus.ERROR,
					new StringBuilder("ClassCast Error: Cannot cast ").append(
							theClazz.getName()).append(" to ").append(
							clazz.getName()).toString());
		}
	}

	public void validate(T value) {
		// The null check must run first, because checkClass calls getClass and would otherwise
		// throw NullPointerException.
		this.checkNULL(value);
		this.checkClass(value);
	}

}
