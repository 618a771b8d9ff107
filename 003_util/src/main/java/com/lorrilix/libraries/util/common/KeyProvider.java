package com.lorrilix.libraries.util.common;

/** Callback used to determine a {@link Key Key} for a given object.

 * @param <T> The type of objects the provider can create keys for.
 *
 * @see Key
 */
public interface KeyProvider<T>  {
    /**
     * Returns the key for the given object; how a null object is handled is left to the
     * implementation.
     */
    public Key getKey (T object);
}
