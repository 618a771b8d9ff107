/*
 * Callback that ListDecorator runs before a matching list operation.
 */
package com.lorrilix.libraries.util.common;

public interface ListListener<E> {
	
	public void event(final ListEvent<E> listEvent);
}
