/*
 * Holds the two values compared at one diff node, each with its position in its list, where -1
 * marks a value that was not taken from a list; the fields are final, so a pair never changes
 * after construction.
 */
package com.lorrilix.libraries.util.diff;

/**
 * Contains the two compared objects.
 */
public class ValuePair {

    private final Object value1;
    
    private final int index1;
    
    private final Object value2;
    
    private final int index2;
    
    
    public ValuePair(Object value1, int index1, Object value2, int index2) {
        super();
        this.value1 = value1;
        this.index1 = index1;
        this.value2 = value2;
        this.index2 = index2;
    }

    /**
     * Returns first value.
     * @return the first value.
     */
    public Object getValue1() {
        return value1;
    }
    
	/**
     * Returns second value.
     * @return the second value.
     */
    public Object getValue2() {
        return value2;
    }

    public int getIndex1() {
		return index1;
	}
    
    public int getIndex2() {
		return index2;
	}
    
    @Override
    public String toString() {
        // A negative index is left out and a null value prints as "null", so value1 "a" at index 2
        // against a null value2 with index -1 gives "a [2] <--> null".
        return String.valueOf(value1) + (index1 >= 0 ? " [" + index1 + "]" : "") + " <--> " + String.valueOf(value2) + (index2 >= 0 ? " [" + index2 + "]" : "");
    }
}
