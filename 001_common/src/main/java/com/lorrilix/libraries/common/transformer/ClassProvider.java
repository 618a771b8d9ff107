/*
 * Holds a Class token that callers set with setClass and read with getClazz.
 */
package com.lorrilix.libraries.common.transformer;

public interface ClassProvider<T> {

	void setClass(Class<T> clazz);
	
	Class<T> getClazz();	
}
