/*
 * Static factory for this package's predicate classes, plus a shared always-true predicate. It is
 * marked deprecated and cannot be instantiated.
 */
package com.lorrilix.libraries.util.predicate;

import java.util.Collection;

@Deprecated
public class Predicates {

    private Predicates() {}

    private static final Predicate<Object> any = new Predicate<Object>() {

        @Override
        public boolean evaluate(final Object object) {
            return true;
        }
    };

    /**
     * One instance serves every type T, because evaluate returns true without looking at its
     * argument.
     */
    @SuppressWarnings("unchecked")
    public static final <T> Predicate<T> any() {
        return (Predicate<T>) any;
    }

    public static <T> Predicate<T> and(final Predicate<T> p1, final Predicate<T> p2) {
        return new AndPredicate<T>(p1, p2);
    }

    public static <T> Predicate<T> or(final Predicate<T> p1, final Predicate<T> p2) {
        return new OrPredicate<T>(p1, p2);
    }

    public static <T> Predicate<T> not(final Predicate<T> p) {
        return new NotPredicate<T>(p);
    }

    /**
     * Each call builds a new instance.
     */
    public static <T> Predicate<T> notNull() {
        return new NotNullPredicate<T>();
    }

    public static <T> Predicate<T> isIn(final Collection<T> collection) {
        return new IsInPredecate<T>(collection);
    }

    /**
     * C is only the tested class. The resulting predicate accepts objects of any T.
     */
    public static <T, C> Predicate<T> instanceOf(final Class<C> type) {
        return new InstanceOfPredicate<T, C>(type);
    }
}
