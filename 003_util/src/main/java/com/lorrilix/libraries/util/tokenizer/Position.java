package com.lorrilix.libraries.util.tokenizer;

import java.io.Serializable;

/**
 * Class represents the position within a character stream. It provides an offset (character position
 * within the context of the stream) and the line number (line number within the context of the
 * stream).
 *
 */
public class Position implements Comparable<Position>, Serializable {
    private static final long serialVersionUID = -4370969304226332944L;
    private final int offset;
    private final int lineNumber;

    /**
     * Constructor sets the offset and the line number.
     *
     * @param offset The offset.
     * @param lineNumber The line number.
     */
    public Position(int offset, int lineNumber) {
        // Values are stored as given; no range check is made.
        this.offset = offset;
        this.lineNumber = lineNumber;
    }

    /**
     * Returns the offset, which is the character position within the context of the character stream.
     *
     * @return the offset.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the line number, which is the line number within the context of the character stream.
     *
     * @return the line number.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Hash and equality use only the offset, so positions with equal offsets but different line
     * numbers are equal, matching compareTo.
     */
    @Override
    public int hashCode() {
        return offset;
    }

    @Override
    public boolean equals(Object that) {
        boolean result = false;

        if (that instanceof Position) {
            result = (compareTo((Position) that) == 0);
        }
        return result;
    }

    @Override
    public int compareTo(Position that) {
        return offset - that.offset;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Line: ")
                .append(getLineNumber())
                .append(" (Offset: ")
                .append(getOffset())
                .append(")")
                .toString();
    }
}
