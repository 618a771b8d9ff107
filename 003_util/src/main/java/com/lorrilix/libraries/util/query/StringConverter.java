/*
 * Turns an arbitrary item into a character sequence, as DefaultStringConverter does by
 * lowercasing.
 */
package com.lorrilix.libraries.util.query;

public interface StringConverter {

    public CharSequence toString(Object item);
    
}
