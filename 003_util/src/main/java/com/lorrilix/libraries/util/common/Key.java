/*
 * Wraps an array of objects as a composite key for maps and groupings. Equality compares the
 * elements pairwise and in order, while the hash is computed once in the constructor from the same
 * array. The stored hash matches equals only while the element objects themselves stay unchanged.
 */
package com.lorrilix.libraries.util.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Key for maps and grouping of objects.
 * Two keys are equal depending on all of their elements,
 * their sequence as well as equality of the contained objects.
 * The hash value is computed once during construction.
 */
public class Key implements Serializable, Iterable<Object> {
    
	private static final long serialVersionUID = -5984188623529706046L;
	
	private final Object[] elements;

    private final int hash;

    /**
     * With no arguments the array is empty, giving hash 1 and the string "()".
     */
    public Key(Object... elements) {
        this.elements = elements;
        this.hash = Arrays.hashCode(elements);
    }

    @Override
    public Iterator<Object> iterator() {
        // Walks indices 0 to size()-1 through element(), and refuses removal because the key is
        // fixed.
        return new Iterator<Object>() {

            private int current = 0;

            @Override
            public boolean hasNext() {
                if (current < Key.this.size()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Object next() {
                // Post-increment returns the element at the current index, then advances.
                return element(current++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public int size() {
        return elements.length;
    }

    public Object element(int i) {
        return elements[i];
    }

    @Override
    public boolean equals(Object that) {
        boolean result = this == that;
        if (!result && that instanceof Key) {
            // Elements compare with their own equals and may be null, so Key(1, "a") equals Key(1,
            // "a") but not Key("a", 1).
            result = Arrays.equals(this.elements, ((Key)that).elements);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // For example, Key("a", 2, null) prints "(a,2,null)".
        StringBuffer b = new StringBuffer();
        b.append('(');
        if (elements.length > 0) {
            b.append(elements[0]);
            for (int i = 1; i < elements.length; i++) {
                b.append(',').append(elements[i]);
            }
        }
        return b.append(')').toString();
    }
	
}
