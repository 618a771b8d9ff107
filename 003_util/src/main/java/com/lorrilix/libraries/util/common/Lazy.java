package com.lorrilix.libraries.util.common;

/** Lazy initialization of objects. A call to {@link #get()} will initialize the
 * lazy object if the method is called for the first time; following calls
 * will simply return the initialized object.
 *
 * @param <T> The type of the object that is lazily initialized.
 */
public abstract class Lazy<T> {
    /**
     * Volatile so that the unlocked first read in get sees a value fully published by another
     * thread.
     */
    private volatile T value;
    
    /** Internal initialization of the (lazy) object.
     * The implementor is free to return any type of object (or null).
     * 
     * @return The initialized (lazy) object.
     */
    protected abstract T init ();
    
    public T get () {
        T tmp = value;
        // A null result from init is not cached, so init runs again on the next call.
        if (tmp == null) {
            synchronized (this) {
                tmp = value;
                if (tmp == null) value = tmp = init();
            }
        }
        
        return tmp;
    }
    
    /**
     * Reset the lazy initialization of the object. That is, the next call to
     * {@link #get()} will result in a call to {@link #init()}.
     */
    public void reset () {
        synchronized (this) {
            if (value != null) value = null;
        }
    }
    
    /**
     * Reads without locking, so the answer can turn false right after if another thread calls
     * reset.
     */
    public boolean initialized () {
        if (value != null) return true;
        else return false;
    }
}
