package com.lorrilix.libraries.util.predicate;

/**
 * True when either operand is; the second is evaluated only when the first is false.
 */
public class OrPredicate<T> extends BooleanPredicate<T> {

    public OrPredicate(final Predicate<T> p1, final Predicate<T> p2) {
        super(p1, p2);
    }

    @Override
    public boolean evaluate(final T object) {
        return this.p1.evaluate(object) || this.p2.evaluate(object);
    }
}
