/*
 * Carries the decorator as event source and the arguments of the operation about to run, for
 * ListListener callbacks.
 */
package com.lorrilix.libraries.util.common;

import java.util.EventObject;

public class ListEvent<E> extends EventObject {
	
	private static final long serialVersionUID = 2809766889538840420L;
	private final Object[] args;

	public ListEvent(final ListDecorator<E> listDecorator,Object... args) {
		super(listDecorator);
		this.args = args;
	}
	public Object[] getArgs() {
		return this.args;
	}
    
}
