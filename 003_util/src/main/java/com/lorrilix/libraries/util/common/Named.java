package com.lorrilix.libraries.util.common;

/**
 * Objects implementing this interface have a name.
 */
public interface Named {
    /**
     * Returns the name of the object.
     * 
     * @return The name of the object.
     */
    public String getName ();
}
