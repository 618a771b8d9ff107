/*
 * Accepts any non-null object and rejects null, whatever T is.
 */
package com.lorrilix.libraries.util.predicate;

public class NotNullPredicate<T> implements Predicate<T> {

    @Override
    public boolean evaluate(final T object) {
        if (object != null) {
            return true;
        } else {
            return false;
        }
    }
}
