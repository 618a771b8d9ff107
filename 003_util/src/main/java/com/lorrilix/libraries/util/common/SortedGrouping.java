package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups items into lists under their keys. The key provider also serves as the comparator, so
 * keys that compare as 0 share one group.
 */
public class SortedGrouping<T> extends TreeMap<Key, List<T>> {
    private static final long serialVersionUID = 8739027532267771243L;

    private final SortedKeyProvider<T> keyProvider;

    public SortedGrouping (SortedKeyProvider<T> keyProvider) {
        // The comparator is passed to TreeMap before the null check; a null provider still ends in
        // IllegalArgumentException.
        super(keyProvider);

        if (keyProvider == null) throw new IllegalArgumentException("key provider must not be null");
        this.keyProvider = keyProvider;
    }

    /** Returns the key provider that is used by this grouping.
     *
     * @return The key provider.
     */
    public SortedKeyProvider<T> getKeyProvider () { return keyProvider; }

    public SortedGrouping (Collection<T> collection, SortedKeyProvider<T> keyProvider) {
        this(keyProvider);
        this.add(collection);
    }

    /**
     * Adds a collection of objects to this grouping.
     *
     * @param collection The objects to be added, may be null.
     */
    public void add (Collection<T> collection) {
        if (collection == null) return;

        for (T item : collection) {
            add(item);
        }
    }

    /**
     * Adds a single object to this grouping.
     *
     * @param item The object to be added.
     */
    public void add (T item) {
        // The key is computed once per added item, and items keep their insertion order within a
        // group.
        Key key = keyProvider.getKey(item);
        List<T> group = get(key);
        if (group == null) {
            group = new ArrayList<T>();
            put(key, group);
        }

        group.add(item);
    }

    /**
     * The returned grouping holds the same list objects, so adding to a group in either map
     * changes both.
     */
    public SortedGrouping<T> nonSingletonGroups () {
        SortedGrouping<T> nonSingletonGroups = new SortedGrouping<T>(keyProvider);
        for (Map.Entry<Key, List<T>> e : entrySet()) {
            if (e.getValue().size() > 1) {
                nonSingletonGroups.put(e.getKey(), e.getValue());
            }
        }

        return nonSingletonGroups;
    }

    /**
     * Returns one item per group, the first one added, in key order. Groups created by add are
     * never empty, but an empty list put in directly makes get(0) throw.
     */
    public List<T> representatives () {
        List<T> representatives = new ArrayList<T>();
        for (List<T> group : values()) {
            representatives.add(group.get(0));
        }

        return representatives;
    }
}
