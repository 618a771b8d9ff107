package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple grouping of objects using some kind of key.
 * @param <T> type of objects
 */
public class Grouping<T> extends HashMap<Key, List<T>> {

	private static final long serialVersionUID = 8739027532267771243L;
	
	private final KeyProvider<T> keyProvider;
	
	/**
	 * Creates empty grouping.
	 * @param keyProvider provides key for objects to insert using {@link #add(Object)}
	 * @throws IllegalArgumentException when key provider is <tt>null</tt>
	 */
	public Grouping(KeyProvider<T> keyProvider) {
		if (keyProvider == null) {
			throw new IllegalArgumentException("key provider must not be null");
		}
		this.keyProvider = keyProvider;
	}

	public KeyProvider<T> getKeyProvider() {
		return keyProvider;
	}
	
	/**
	 * Creates grouping with elements of given collection using given key provider.
	 * @param collection
	 * @param keyProvider
	 */
	public Grouping(Collection<T> collection, KeyProvider<T> keyProvider) {
		this(keyProvider);
		add(collection);
	}
	
	/**
	 * Adds all elements from given collection; a <tt>null</tt> collection is ignored.
	 */
	public void add(Collection<T> collection) {
		if (collection != null) {
			for(T item : collection) {
				add(item);
			}
		}
	}
	
	/**
	 * Adds single element using key provider of this grouping.
	 * @param item
	 */
	public void add(T item) {
		// A group is created when its key is first seen, so every group built by add holds at
		// least one item. Items with equal keys share one list in insertion order.
		Key key = keyProvider.getKey(item);
		List<T> group = get(key);
		if (group == null) {
			group = new ArrayList<T>();
			put(key, group);
		}
		group.add(item);
	}
	
	/**
	 * Returns grouping that consists of all keys and lists of this grouping having
	 * more than one item. Moreover, it uses same key provider.
	 * @return non-singleton groups
	 */
	public Grouping<T> nonSingletonGroups() {
		// The new grouping holds the same list instances, so adding to a group through one
		// grouping also changes the other.
		Grouping<T> nonSingletonGroups = new Grouping<T>(this.keyProvider);
		for(Map.Entry<Key, List<T>> e : this.entrySet()) {
			if (e.getValue().size() > 1) {
				nonSingletonGroups.put(e.getKey(), e.getValue());
			}
		}
		return nonSingletonGroups;
	}
	
	/**
	 * Returns representatives, i.e. first object of each group.
	 */
	public List<T> representatives() {
		List<T> representatives = new ArrayList<T>();
		// The order follows HashMap iteration and is unspecified. Each group must be non-empty,
		// which add ensures.
		for (List<T> group : this.values()) {
			representatives.add(group.get(0));
		}
		return representatives;
	}
}
