/*
 * Holder through which a transformer reaches its output object.
 */
package com.lorrilix.libraries.common.transformer;

public interface Result<T> {
	T getResult();
}
