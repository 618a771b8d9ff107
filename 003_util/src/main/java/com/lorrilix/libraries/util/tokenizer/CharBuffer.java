package com.lorrilix.libraries.util.tokenizer;

import java.util.Arrays;

/**
 * Growable buffer collecting the characters of the current token.
 */
public class CharBuffer {

    private char[] chars;
    private int length = 0;

    /**
     * @param initialCapacity number of characters before the buffer first grows.
     * @param detector the token detector of the tokenizer using this buffer; collecting
     *            characters does not need it.
     */
    public CharBuffer(int initialCapacity, ITokenDetector detector) {
        this.chars = new char[initialCapacity];
    }

    public void append(char c) {
        if (length == chars.length) {
            chars = Arrays.copyOf(chars, Math.max(16, chars.length * 2));
        }
        chars[length++] = c;
    }

    /**
     * Empties the buffer, keeping its capacity.
     */
    public void reset() {
        length = 0;
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
