/*
 * Combines predicates with logical AND. It checks them in the given order and stops at the first
 * that fails, so with no predicates every object passes.
 */
package com.lorrilix.libraries.util.predicate;

public class AllPredicate<T> implements Predicate<T> {

    private final Predicate<T>[] predicates;

    @SafeVarargs
    public AllPredicate(final Predicate<T>... predicates) {
        this.predicates = predicates;
    }

    @Override
    public boolean evaluate(final T object) {
        for (final Predicate<T> predicate : this.predicates) {
            if (!predicate.evaluate(object)) {
                return false;
            }
        }
        return true;
    }
}
