/*
 * Key provider that also orders keys, serving as a TreeMap comparator.
 */
package com.lorrilix.libraries.util.common;

import java.util.Comparator;

public interface SortedKeyProvider<T> extends Comparator<Key> {
    public Key getKey (T object);
}
