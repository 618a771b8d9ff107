package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class StringUtil {
    private StringUtil () { }

    /**
     * Uses engineering notation, with exponents in multiples of 3. For example, 12340 at precision
     * 1 gives mantissa 12.34, which rounds to 12.3 and prints as "12.3E3". Math.rint rounds halves
     * to the even neighbour.
     */
    public static String formatNumber (double val, int precision) {

        if (precision <= 0) throw new IllegalArgumentException("precision must be > 0");

        StringBuilder b = new StringBuilder();

        // Both 0.0 and -0.0 print as "0.0", regardless of precision.
        if (val == 0.0) {
            b.append("0.0");
        }
        else {
            double sign = 1.0;
            if (val < 0.0) {
                val = Math.abs(val);
                sign = -1.0;
            }

            // Rounded down to a multiple of 3, so floor exponents -1 and -2 both give exp -3.
            // Thus 0.02 gets mantissa 20.0, and 0.005 gets mantissa 5.0.
            int exp = 3 * ((int) Math.floor(Math.floor(Math.log10(val)) / 3.0));
            double mantissa = sign * (val / Math.pow(10.0, exp));

            double p = Math.pow(10.0, precision);
            double m = (Math.rint(mantissa * p)) / p;

            b.append(m);
            if (exp != 0) {
                b.append('E').append(exp);
            }
        }

        return b.toString();
    }

    /**
     * Returns a hex string representation of the given int. The result has always eight digits,
     * whereas leading digits are zero if the number is "small" enough.
     *
     * @param val The int value.
     * @return A string representation of the int value.
     */
    @Deprecated
    public static String toHex8 (int val) {
        return Hex.x8(val);
    }

    /** Returns a hexadecimal string representation of the given value.
     * The hex string has always an even number of digits, whereas the
     * number of leading digits depends no the given value.
     *
     * @param val The value to be converted.
     * @return The hexadecimal value string representation (e.g. 00FF).
     */
    @Deprecated
    public static String toHex (long val) {
        return Hex.x(val);
    }

    /**
     * Normalize string by removing all tabs, unnecessary whitespace characters, etc.
     *
     * @param s The string to be normalized.
     * @return The normalized string.
     */
    public static String normalize (String s) {
        // Splits on space, tab, newline, carriage return and form feed, then joins the tokens with
        // single spaces: "  a\t\tb " becomes "a b". Null gives "".
        StringBuilder b = new StringBuilder();
        if (s != null) {
            StringTokenizer tokenizer = new StringTokenizer(s);
            if (tokenizer.hasMoreTokens()) {
                b.append(tokenizer.nextToken());
                while (tokenizer.hasMoreTokens()) {
                    b.append(" ").append(tokenizer.nextToken());
                }
            }
        }
        return b.toString();
    }

    /**
     * Returns a string representation of a collection with all elements separated
     * by a semicolon followed by a space.
     *
     * @param collection The collection.
     * @return The collection element string.
     */
    public static String toString (Collection<?> collection) {
        return toString(collection, ";");
    }
    
    /**
     * Each separator is followed by a space: ["a", "b"] with "," gives "a, b". The inner loop
     * consumes all remaining elements, so the outer loop runs only once. A null collection throws
     * NullPointerException.
     */
    public static String toString (Collection<?> collection, String separator) {
        StringBuilder b = new StringBuilder();

        for (Iterator<?> i = collection.iterator(); i.hasNext();) {
            Object obj = i.next();
            b.append(String.valueOf(obj));
            while (i.hasNext()) {
                b.append(separator).append(" ").append(String.valueOf(i.next()));
            }
        }

        return b.toString();
    }

    /**
     * Inserts a space before an uppercase letter that starts a word, after a lowercase letter or
     * non-letter, and between a letter and a non-letter: "parseXMLFile2" becomes "parse XML File
     * 2". A null s throws.
     */
    public static String expandCamelCase (String s) {
        return s.replaceAll(
            String.format("%s|%s|%s",
               "(?<=[A-Z])(?=[A-Z][a-z])",
               "(?<=[^A-Z])(?=[A-Z])",
               "(?<=[A-Za-z])(?=[^A-Za-z])"
            ), " ");            
    }

    /**
     * Tokenizes a string using the given separator chars. Each token is trimmed.
     *
     * @param s The string to be tokenized.
     * @param separators The separators.
     * @return An array with tokens.
     */
    public static String[] tokenize (String s, String separators) {
        String[] array = null;
        // s must not be null. Empty tokens never occur, because consecutive separators are
        // skipped.
        StringTokenizer tokenizer = new StringTokenizer(s, separators);
        array = new String[tokenizer.countTokens()];
        for (int i = 0; i < array.length; ++i)
            array[i] = tokenizer.nextToken().trim();

        return array;
    }

    /**
     * Checks, if the given string is empty. A string is empty if it contains only whitespace characters.
     * Attention: Also strings of length 0 are considered as empty.
     *
     * @param s The string to be checked.
     * @return true, if the string is empty.
     */
    public static boolean isEmpty (String s) {
        // Null counts as empty, as does a string made only of whitespace.
        boolean empty = true;
        if (s != null) {
            for (int i = 0; i < s.length(); ++i) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    empty = false;
                    break;
                }
            }
        }

        return empty;
    }

    public static Object[] parseNumbering (String s) {
        ArrayList<Object> tuple = new ArrayList<>();

        if (s != null) {
            // Every punctuation or whitespace character splits, and empty pieces are dropped:
            // "3.12a" gives [3, "12a"]. Digit runs too large for an int stay strings.
            String[] tokens = s.split("[\\p{Punct}\\s]");
            for (int i = 0; i < tokens.length; ++i) {
                if (tokens[i].length() > 0) {
                    Object elem = tokens[i];
                    if (tokens[i].matches("\\d+")) {
                        try { elem = Integer.valueOf(tokens[i]); } catch (NumberFormatException e) { }
                    }

                    tuple.add(elem);
                }
            }
        }

        return tuple.toArray();
    }
    
	public static String trimToLength(String s,int length) {
		String result = s;
		 // When trimming happens, the result is exactly length characters long: "abcdefgh" with 6
		 // gives "abc...". A length below 3 makes substring throw.
		 if(s.length() > length) {
			 result = new StringBuilder(s.substring(0, length - 3)).append("...").toString();
		 }
		 return result;
	}
    
    /**
     * Unlike toString, no space is added after the separator. Null or empty input gives "".
     */
    public static String join (Object[] items, String separator) {
        StringBuilder result = new StringBuilder();
        if (items != null && items.length > 0) {
            result.append(String.valueOf(items[0]));
            for (int i = 1; i < items.length; ++i) {
                result.append(separator).append(String.valueOf(items[i]));
            }
        }

        return result.toString();
    }

    public static String join (Collection<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        if (items != null) {
            Iterator<?> i = items.iterator();
            if (i.hasNext()) {
                result.append(String.valueOf(i.next()));
                while (i.hasNext()) {
                    result.append(separator).append(String.valueOf(i.next()));
                }
            }
        }

        return result.toString();
    }
    
    /**
     * Null sorts before any non-null string. The null cases return ±10, while two non-null strings
     * return the value of String.compareTo.
     */
    public static int saveCompareTo(String x,String y ) {
    	
    	final int EQUAL = 0,GREATER = 10,LOWER = -10;
    	int result = EQUAL;
    	
    	if(x != null && y != null) {
    		result = x.compareTo(y);
    	} else if(x == null && y == null) {
    		result = EQUAL;
    	} else if(x != null && y == null) {
    		result = GREATER;
    	} else if(x == null && y != null) {
    		result = LOWER;
    	}
    	return result;
    }

}
