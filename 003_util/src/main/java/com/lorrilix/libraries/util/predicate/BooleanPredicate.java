/*
 * Base for predicates that combine two operands, kept in p1 and p2 for subclasses.
 */
package com.lorrilix.libraries.util.predicate;

public abstract class BooleanPredicate<T> implements Predicate<T> {

    protected final Predicate<T> p1;
    protected final Predicate<T> p2;

    public BooleanPredicate(final Predicate<T> p1, final Predicate<T> p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
