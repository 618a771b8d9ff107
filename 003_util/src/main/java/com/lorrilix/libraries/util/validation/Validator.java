/*
 * The validators shown reject a value by throwing ValidationException and return normally when it
 * passes.
 */
package com.lorrilix.libraries.util.validation;

public interface Validator<T> {
	void validate(T value);
}
