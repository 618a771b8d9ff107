/*
 * Wraps a given list and, before each List operation runs on it, notifies the listeners registered
 * for that operation's event type. Every method passes its own name string to getDecoratedList,
 * plus the arguments for mutating calls; getDecoratedList maps the name through toEnum, calls
 * fireEventType, and only then returns the wrapped list for the real call. Listeners therefore see
 * the list before the change and are called even if the change then throws, while an exception
 * from a listener stops the operation. Names with no matching constant, such as size, get or
 * containsAll, map to NOT_SUPPORTED.
 */
package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ListDecorator<E> implements List<E> {
	
    private final List<E> decoratedList;
    
    /**
     * The string values must equal the names passed by the List methods below; remove(Object) and
     * remove(int) both pass "remove", so REMOVE listeners get either the object or the boxed index
     * as the argument.
     */
    public enum LISTENER_EVENT_TYPE {
    	ADD("add"),
    	ADD_WITH_INDEX("add_index"),
    	ADDALL("addAll"),
    	ADDALL_WITH_INDEX("addAll_index"),
    	REMOVE("remove"),
    	REMOVE_ALL("remove_all"),
    	CLEAR("clear"),
    	RETAIN_ALL("retainAll"),
    	SET("set"),
    	NOT_SUPPORTED("notSupported");
    	
    	private String value;
    	private LISTENER_EVENT_TYPE(String value) {
    		this.value = value;
    	}
    	
    	/**
    	 * Scans every constant without stopping, and since the values are distinct at most one
    	 * matches. Null or unmatched input yields NOT_SUPPORTED, never null, so listeners stored
    	 * under a null type are never called.
    	 */
    	public static LISTENER_EVENT_TYPE toEnum(final String value) {
    		LISTENER_EVENT_TYPE result = null;
    		if(value != null) {
    			for(LISTENER_EVENT_TYPE x : values()) {
    				if(x.getValue().equals(value))
    						result = x;
    			}
    			result = result == null ? NOT_SUPPORTED : result;
    		} else {
    			result = NOT_SUPPORTED;
    		}
    		return result;
    	}
    	String getValue() {
    		return this.value;
    	}
    }
    
    /**
     * Event type to listeners in registration order; lists are created on demand, and a type with
     * no entry fires nothing.
     */
    private Map<LISTENER_EVENT_TYPE,List<ListListener<E>>> listenerMap = new HashMap<LISTENER_EVENT_TYPE, List<ListListener<E>>>();

	public ListDecorator (List<E> decoratedList) {		    	
		this.decoratedList = decoratedList;		
	}
	
	/**
	 * The same listener may be added more than once and is then called once per registration; null
	 * listeners are ignored.
	 */
	public void addListener(LISTENER_EVENT_TYPE type , ListListener<E> listener) {
		if(listener != null) {
			List<ListListener<E>> listenerList = 
					listenerMap.containsKey(type) ? listenerMap.get(type) :  new ArrayList<ListListener<E>>();
			listenerList.add(listener);
			listenerMap.put(type, listenerList);
		}
	}
	
	/**
	 * Removes one registration; for a type with no entry it stores an empty list.
	 */
	public void removeListener(LISTENER_EVENT_TYPE type , ListListener<E> listener) {
		if(listener != null) {
			List<ListListener<E>> listenerList = 
					listenerMap.containsKey(type) ? listenerMap.get(type) :  new ArrayList<ListListener<E>>();
			listenerList.remove(listener);
			listenerMap.put(type, listenerList);
		}
	}
    
    /**
     * For example, add(e) passes "add" and e, so ADD listeners receive a ListEvent whose args are
     * {e}; size() passes "size" with no args, so NOT_SUPPORTED listeners get an empty array.
     */
    protected List<E> getDecoratedList (String methodName,Object... args) {
    	LISTENER_EVENT_TYPE event_type = LISTENER_EVENT_TYPE.toEnum(methodName);
    	fireEventType(event_type,args);
    	return this.decoratedList;
    }
    
    /**
     * A new ListEvent is built for each listener, but every one of them shares the same args
     * array.
     */
    private void fireEventType(final LISTENER_EVENT_TYPE event_type, final Object... args) {
    	List<ListListener<E>> listenerList = 
				listenerMap.containsKey(event_type) ? listenerMap.get(event_type) :  new ArrayList<ListListener<E>>(0);
    	for(ListListener<E> listener : listenerList) {
    		listener.event(new ListEvent<E>(this,args));
    	}
    }
    
    //  List Interface Implementation //
    
    @Override
    public int size () {
        return getDecoratedList("size").size();
    }
    
    @Override
    public boolean isEmpty () {
        return getDecoratedList("isEmpty").isEmpty();
    }
    
    @Override
    public boolean contains (Object o) {
        return getDecoratedList("contains").contains(o);
    }

    @Override
    public Iterator<E> iterator () {
        return getDecoratedList("iterator").iterator();
    }
    
    @Override
    public Object[] toArray () {
        return getDecoratedList("toArray").toArray();
    }
    
    @Override
    public <T> T[] toArray (T[] a) {
        return getDecoratedList("toArray").toArray(a);        
    }
    
    @Override
    public void add (int index, E element) {
        getDecoratedList("add_index", Integer.valueOf(index),element).add(index, element);
    }
    
    @Override
    public boolean add (E e) {
        return getDecoratedList("add",e).add(e);
    }
    
    @Override
    public boolean addAll (Collection<? extends E> c) {
        return getDecoratedList("addAll",c).addAll(c);        
    }
    
    @Override
    public boolean addAll (int index, Collection<? extends E> c) {
        return getDecoratedList("addAll_index",Integer.valueOf(index),c).addAll(index, c);
    }
    
    @Override
    public boolean remove (Object o) {
        return getDecoratedList("remove",o).remove(o);
    }
    
    @Override
    public boolean containsAll (Collection<?> c) {
        return getDecoratedList("containsAll",c).containsAll(c);
    }
    
    @Override
    public boolean removeAll (Collection<?> c) {
        return getDecoratedList("remove_all",c).removeAll(c);
    }
    
    @Override
    public boolean retainAll (Collection<?> c) {
        return getDecoratedList("retainAll",c).retainAll(c);
    }
    
    @Override
    public void clear () {
        getDecoratedList("clear").clear();
    }
    
    @Override
    public boolean equals (Object o) {
        return getDecoratedList("equals").equals(o);
    }
    
    @Override
    public int hashCode () {
        return getDecoratedList("hashCode").hashCode();
    }
    
    @Override
    public E get (int index) {        
        return getDecoratedList("get").get(index);
    }
    
    @Override
    public E set (int index, E element) {
        // SET listeners receive {index, element} while the old value is still in place.
        return getDecoratedList("set",Integer.valueOf(index), element).set(index, element);
    }
    
    @Override
    public E remove (int index) {
        return getDecoratedList("remove",Integer.valueOf(index)).remove(index);
    }
    
    @Override
    public int indexOf (Object o) {
        return getDecoratedList("indexOf").indexOf(o);
    }
    
    @Override
    public int lastIndexOf (Object o) {        
        return getDecoratedList("lastIndexOf").lastIndexOf(o);
    }
    
    @Override
    public ListIterator<E> listIterator () {
        return getDecoratedList("listIterator").listIterator();
    }
    
    @Override
    public ListIterator<E> listIterator (int index) {
        return getDecoratedList("listIterator").listIterator(index);
    }
    
    @Override
    public List<E> subList (int fromIndex, int toIndex) {
        return getDecoratedList("subList").subList(fromIndex, toIndex);
    }


}
