/*
 * Reads a property value, or the Method that yields it, from an arbitrary item.
 */
package com.lorrilix.libraries.util.query;

import java.lang.reflect.Method;

public interface PropertyAccessor {

    public Object getValue(Object item) throws Exception;
    
    public Method getMethod(Object item) throws Exception;
    
    public boolean hasMethod(Object item) throws Exception;

}
