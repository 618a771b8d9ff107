/*
 * Implements List by forwarding every call to a list that a subclass builds on first use. The list
 * is held in a Lazy, so any method, including toString, equals and hashCode, triggers
 * createDecoratedList on the first call, and later calls reuse that result.
 */
package com.lorrilix.libraries.util.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class LazyListDecorator<E> implements List<E> {
    /**
     * Lazy's synchronized double check gives concurrent first callers one list from a single
     * createDecoratedList call.
     */
    private final Lazy<List<E>> decoratedList = new Lazy<List<E>>() {
        @Override
        protected List<E> init () {
            return createDecoratedList();
        }
    };
    
    /**
     * Public, so callers can reach the created list directly; calling it also forces creation.
     */
    public List<E> getDecoratedList () {
        return decoratedList.get();
    }
    
    /**
     * Called at most once while it returns non-null; a null result is not cached, so it is called
     * again on each access and the forwarded call then throws NullPointerException.
     */
    protected abstract List<E> createDecoratedList ();
    
    
    @Override
    public boolean add (E e) {
        return getDecoratedList().add(e);
    }
    
    @Override
    public void add (int index, E element) {
        getDecoratedList().add(index, element);
    }    
    
    @Override
    public boolean addAll (Collection<? extends E> c) {
        return getDecoratedList().addAll(c);
    }
    
    @Override
    public boolean addAll (int index, Collection<? extends E> c) {
        return getDecoratedList().addAll(index, c);
    }
    
    @Override
    public void clear () {
        getDecoratedList().clear();
    }
    
    @Override
    public boolean contains (Object o) {
        return getDecoratedList().contains(o);
    }
    
    @Override
    public boolean containsAll (Collection<?> c) {
        return getDecoratedList().containsAll(c);
    }
    
    /**
     * Equality and hash code are those of the created list, so o is compared the way that list's
     * own equals does.
     */
    @Override
    public boolean equals (Object o) {
        return getDecoratedList().equals(o);
    }
    
    @Override
    public E get (int index) {
        return getDecoratedList().get(index);
    }
    
    @Override
    public int hashCode () {
        return getDecoratedList().hashCode();
    }
    
    @Override
    public int indexOf (Object o) {
        return getDecoratedList().indexOf(o);
    }
    
    @Override
    public boolean isEmpty () {
        return getDecoratedList().isEmpty();
    }
    
    /**
     * Iterators and sublists come straight from the created list, so changes made through them
     * reach it without passing through this class.
     */
    @Override
    public Iterator<E> iterator () {
        return getDecoratedList().iterator();
    }
    
    @Override
    public int lastIndexOf (Object o) {
        return getDecoratedList().lastIndexOf(o);
    }
    
    @Override
    public ListIterator<E> listIterator () {
        return getDecoratedList().listIterator();
    }
    
    @Override
    public ListIterator<E> listIterator (int index) {
        return getDecoratedList().listIterator(index);
    }
    
    @Override
    public E remove (int index) {
        return getDecoratedList().remove(index);
    }
    
    @Override
    public boolean remove (Object o) {
        return getDecoratedList().remove(o);
    }
    
    @Override
    public boolean removeAll (Collection<?> c) {
        return getDecoratedList().removeAll(c);
    }
    
    @Override
    public boolean retainAll (Collection<?> c) {
        return getDecoratedList().retainAll(c);
    }
    
    @Override
    public E set (int index, E element) {
        return getDecoratedList().set(index, element);
    }
    
    @Override
    public int size () {
        return getDecoratedList().size();
    }
    
    @Override
    public List<E> subList (int fromIndex, int toIndex) {
        return getDecoratedList().subList(fromIndex, toIndex);
    }
    
    @Override
    public Object[] toArray () {
        return getDecoratedList().toArray();
    }
    
    @Override
    public <T> T[] toArray (T[] a) {
        return getDecoratedList().toArray(a);
    }
    
    @Override
    public String toString () {
        return getDecoratedList().toString();
    }

}
