package com.lorrilix.libraries.util.predicate;

/**
 * True when both operands are; the second is evaluated only when the first is true.
 */
public class AndPredicate<T> extends BooleanPredicate<T> {

    public AndPredicate(final Predicate<T> p1, final Predicate<T> p2) {
        super(p1, p2);
    }

    @Override
    public boolean evaluate(final T object) {
        return this.p1.evaluate(object) && this.p2.evaluate(object);
    }
}
