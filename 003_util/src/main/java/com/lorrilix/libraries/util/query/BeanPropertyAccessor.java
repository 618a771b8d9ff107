/*
 * Reads a property from any object by reflectively calling its public no-argument getter. getValue
 * and hasMethod both resolve the Method through getMethod, which caches it per runtime class.
 */
package com.lorrilix.libraries.util.query;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeanPropertyAccessor implements PropertyAccessor {
    
    /**
     * Built once in the constructor, e.g. "name" becomes "getName"; an empty property makes the
     * constructor throw StringIndexOutOfBoundsException.
     */
    private final String getter;

    public BeanPropertyAccessor(String property) {
        this.getter = new StringBuilder()
            .append("get")
            .append(property.substring(0, 1).toUpperCase(Locale.ENGLISH))
            .append(property.substring(1))
            .toString()
        ;
    }

    private final Map<Class<?>, Method> cache = new HashMap<>();
    
	@Override
	public Object getValue(Object item) throws Exception {
        final Method method = getMethod(item);
        return method.invoke(item);
	}
    
    @Override
    public Method getMethod(Object item) throws Exception {
        final Class<?> cl = item.getClass();
        Method method = cache.get(cl);
        if (method == null) {
            // Class.getMethod throws NoSuchMethodException when no public getter exists, and a
            // failed lookup is not cached.
            method = cl.getMethod(getter);
            cache.put(cl, method);
        }
        return method;
    }

    @Override
    public boolean hasMethod(Object item) {
        boolean result = false;
        try {
            // Any exception, whether from a missing getter or a null item, leaves the result
            // false.
            result = getMethod(item) != null;
        } catch (Exception e) {}
        return result;
    }

}
