package com.lorrilix.libraries.util.tokenizer;

import java.io.Serializable;

/**
 * Represents a range.
 */
public class Range implements Serializable {
    private static final long serialVersionUID = -4885904820135129139L;

    /** A valid range needs a start and a length. This starts with 0. */
    public final int offset;
    public final int length;

    /**
     * Constructor.
     *
     * @param offset The first valid value of the range.
     * @param length The length of the range starting with one. 1 means, the offset itself is valid and
     *            nothing else. 2 means, the offset and offset +1 is valid. ...
     */
    public Range(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    /**
     * Get boolean indicator, if the given range and this range have a common area.
     *
     * @param otherOffset Start byte number of the other range.
     * @param otherLength Length of the other range.
     *
     * @return True, if a common area exists, otherwise false.
     */
    public boolean intersects(int otherOffset, int otherLength) {
        // Both ends are exclusive: offset 5, length 3 covers 5, 6 and 7 and gives end 8.
        int end = offset + length; // this end is not a valid index
        int otherEnd = otherOffset + otherLength; // this end is not a valid index

        // Touching ranges share no index: (5,3) and (8,2) give false.
        return otherEnd > offset && otherOffset < end;
    }

    /**
     * Checks if the given range is part of this range.
     *
     * @param otherOffset The value to be checked.
     *
     * @return True, if it is part.
     */
    public boolean contains(int otherOffset) {
        int end = offset + length; // this end is not a valid index

        // The end itself is not part: (5,3) contains 5, 6 and 7, not 8.
        if (offset <= otherOffset && otherOffset < end) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints offset and length, not the end: (5,3) gives "5-3".
        return new StringBuilder().append(offset).append("-").append(length).toString();
    }

    /**
     * Adds an additional range to this range if it is not null.
     *
     * @param that range to be added.
     *
     * @return This or a new Range.
     */
    public Range add(Range that) {
        Range result = this;

        if (that != null) {
            // The result spans both ranges including any gap: (0,2) add (5,1) gives (0,6). This
            // range is never modified.
            int start = Math.min(offset, that.offset);
            int end = Math.max(offset + length, that.offset + that.length);

            result = new Range(start, end - start);
        }
        return result;
    }
}
