/*
 * Tests whether an object is an instance of the given class. Null never matches, because
 * isInstance returns false for it.
 */
package com.lorrilix.libraries.util.predicate;

public class InstanceOfPredicate<T, C> implements Predicate<T> {

    private final Class<C> type;

    public InstanceOfPredicate(final Class<C> type) {
        this.type = type;
    }

    @Override
    public boolean evaluate(final T object) {
        return this.type.isInstance(object);
    }
}
