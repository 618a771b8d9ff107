/*
 * Predicate that accepts every object, including null. The instance method hands out one shared
 * object cast to the caller's type.
 */
package com.lorrilix.libraries.util.predicate;

public class AnyPredicate<T> implements Predicate<T> {

    private static AnyPredicate<Object> INSTANCE = new AnyPredicate<Object>();

    public static <E> AnyPredicate<E> instance() {
        @SuppressWarnings("unchecked")
        AnyPredicate<E> result = (AnyPredicate<E>) INSTANCE;
        return result;
    }

    @Override
    public boolean evaluate(final T object) {
        return true;
    }
}
