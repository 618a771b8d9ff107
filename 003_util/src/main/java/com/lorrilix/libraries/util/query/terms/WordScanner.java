/*
 * Splits a character sequence into whitespace-separated words without copying: the scanner is its
 * own iterator and is returned as each word, a view of the range off to end. hasNext advances to
 * the next word, so it must be called once before each next, and a word stays valid only until the
 * following hasNext.
 */
package com.lorrilix.libraries.util.query.terms;

import java.util.Iterator;

public class WordScanner implements Iterable<CharSequence>, Iterator<CharSequence>, CharSequence {

	private final CharSequence sequence;
	private final int len;
	private int off = 0;
	private int end = 0;

	public WordScanner(CharSequence s) {
		sequence = s;
		len = s.length();
	}

	/**
	 * Starts from the previous word's end, so each call moves exactly one word forward.
	 */
	private void scan() {
		off = skipWhitespace(end);
		end = scanTokenEnd(off);
	}

	@Override
	public CharSequence next() {
		return this;
	}

	private int skipWhitespace(int i) {
		while (i < len && isWS(i))
			i++;
		return i;
	}

	private int scanTokenEnd(int i) {
		while (i < len && !isWS(i))
			i++;
		return i;
	}

	private boolean isWS(int i) {
		return Character.isWhitespace(sequence.charAt(i));
	}

	@Override
	public int length() {
		return end - off;
	}

	@Override
	public char charAt(int index) {
		return sequence.charAt(off + index);
	}

	@Override
	public boolean hasNext() {
		// Calling hasNext twice in a row skips a word.
		scan();
		if (off < end) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Set by the first iterator call; a second call throws because the position is never reset.
	 */
	private boolean inuse = false;

	@Override
	public Iterator<CharSequence> iterator() {
		if (inuse) {
			throw new IllegalStateException("this scanner is already in use");
		} else {
			inuse = true;
			return this;
		}
	}

	@Override
	public String toString() {
		// Copies the current word's characters into a new String.
		return new StringBuilder(this).toString();
	}

}
