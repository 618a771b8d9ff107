/*
 * Single-method test that decides whether an object matches.
 */
package com.lorrilix.libraries.util.predicate;

public interface Predicate<T> {

    public boolean evaluate(final T object);

}
