/*
 * Filters an iterator lazily. hasNext and next both run findNext, which pulls from the wrapped
 * iterator until the predicate accepts an element, then holds it in next with pending set, so
 * repeated hasNext calls consume nothing more. The static helpers build a one-off Selector over a
 * collection to fetch the first or the only match.
 */
package com.lorrilix.libraries.util.predicate;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Selector<E> implements Iterator<E> {

    public static <T> T firstOrNull(Collection<T> source, Predicate<T> predicate) {
        Selector<T> selector = new Selector<T>(source, predicate);
        return selector.hasNext() ? selector.next() : null;
    }

    public static <T> T first(Collection<T> source, Predicate<T> predicate) {
        // Throws NoSuchElementException when nothing matches, unlike firstOrNull.
        return new Selector<T>(source, predicate).next();
    }

    public static <T> T single(Collection<T> source, Predicate<T> predicate) {
        T result = null;
        int count = 0;
        Iterator<T> i = new Selector<T>(source, predicate);
        // stops as soon as a second match is found
        do {
            // With one match, pass one takes it and count becomes 1, and pass two finds no more
            // and returns it. A second match makes count 2, which ends the loop and throws, so the
            // switch only ever sees 0 or 1.
            if (!i.hasNext()) {
                switch (count) {
                case 0:
                    throw new NoSuchElementException();
                case 1:
                    return result;
                default:
                    throw new MoreThanOneElementException();
                }
            }
            result = i.next();
        } while (++count <= 1);
        throw new MoreThanOneElementException();
    }

    private final Iterator<E> iterator;
    private final Predicate<E> predicate;
    private boolean pending = false;
    private E next = null;

    public Selector(final Collection<E> source, final Predicate<E> predicate) {
        this(source.iterator(), predicate);
    }

    public Selector(final Iterator<E> iterator, final Predicate<E> predicate) {
        this.iterator = iterator;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        return findNext();
    }

    @Override
    public E next() {
        if (!findNext()) {
            throw new NoSuchElementException();
        }
        final E result = this.next;
        this.pending = false;
        this.next = null;
        return result;
    }

    /**
     * Returns true while an accepted element is held. Elements the predicate rejects are taken
     * from the underlying iterator and dropped for good.
     */
    private boolean findNext() {
        if (!this.pending) {
            while (this.iterator.hasNext()) {
                final E object = this.iterator.next();
                if (this.predicate.evaluate(object)) {
                    this.next = object;
                    this.pending = true;
                    break;
                }
            }
        }
        return this.pending;
    }

    @Override
    public void remove() {
        if (this.pending) {
            throw new IllegalStateException("there is nothing to remove");
        }
        this.iterator.remove();
    }
}
