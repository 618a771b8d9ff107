/*
 * Drains a Selector into a collection, an ArrayList by default, and lets callers iterate over that
 * collection or fetch it.
 */
package com.lorrilix.libraries.util.predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Collector<E> implements Iterable<E> {

    private final Collection<E> target;

    public Collector() {
        this(new ArrayList<E>());
    }

    public Collector(final Collection<E> target) {
        this.target = target;
    }

    /**
     * Consumes the selector to its end and returns this for chaining. Repeated calls append to the
     * same collection.
     */
    public Collector<E> collect(final Selector<E> source) {
        while (source.hasNext()) {
            this.target.add(source.next());
        }
        return this;
    }

    public Collection<E> getCollection() {
        return this.target;
    }

    @Override
    public Iterator<E> iterator() {
        return getCollection().iterator();
    }
}
