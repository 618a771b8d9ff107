/*
 * Matches objects contained in the given collection. It uses that collection's contains, so
 * equality and null handling follow that collection.
 */
package com.lorrilix.libraries.util.predicate;

import java.util.Collection;

public class IsInPredecate<T> implements Predicate<T> {

    private final Collection<T> collection;

    public IsInPredecate(final Collection<T> collection) {
        this.collection = collection;
    }

    @Override
    public boolean evaluate(final T object) {
        return this.collection.contains(object);
    }
}
