/*
 * Shared converter that lowercases an item's toString with English rules and maps null to the
 * empty string.
 */
package com.lorrilix.libraries.util.query;

import java.util.Locale;

public class DefaultStringConverter implements StringConverter {

    public static final StringConverter INSTANCE = new DefaultStringConverter();

    @Override
    public String toString(Object item) {
        return item != null ? item.toString().toLowerCase(Locale.ENGLISH) : "";
    }

}
