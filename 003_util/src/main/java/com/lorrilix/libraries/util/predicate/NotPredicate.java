/*
 * Inverts the wrapped predicate, evaluating it once per call and negating the result.
 */
package com.lorrilix.libraries.util.predicate;

public class NotPredicate<T> implements Predicate<T> {

    private final Predicate<T> predicate;

    public NotPredicate(final Predicate<T> p) {
        this.predicate = p;
    }

    @Override
    public boolean evaluate(final T object) {
        return !this.predicate.evaluate(object);
    }

}
