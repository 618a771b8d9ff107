/*
 * Holder through which a transformer reads its input object.
 */
package com.lorrilix.libraries.common.transformer;

public interface Source<T> {
	T getSource();
}
