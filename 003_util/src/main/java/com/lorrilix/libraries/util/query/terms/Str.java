/*
 * Scores the input's text against a string: 1.0 on a regex match, otherwise, when fuzzy, the best
 * per-word Levenshtein similarity, otherwise 0.
 */
package com.lorrilix.libraries.util.query.terms;

import com.lorrilix.libraries.util.query.StringConverter;

/**
 * <p>
 * Calculates whether the regex does match the string value.
 * </p>
 * 
 */
public class Str extends Val {

	private final String string;
	private final StringMatch.Regex regex;
	private final StringMatch.LevenshteinDistance distance;
	private final StringConverter converter;
	private final boolean fuzzy;

	private CharSequence recent_sval;
	private float recent_result;

	public Str(final String string, final StringConverter converter, boolean fuzzy) {
		this.string = string;
		regex = new StringMatch.Regex(string);
		distance = new StringMatch.LevenshteinDistance(string);
		this.converter = converter;
		this.fuzzy = fuzzy;
	}

	@Override
	public float eval(Object o) {
		CharSequence sval = converter.toString(o);
		// Only the latest text and its score are cached, so alternating inputs recompute every
		// time.
		if (sval.equals(recent_sval)) {
			return recent_result;
		} else {
			recent_sval = sval;
			recent_result = regex.matches(sval) ? 1.0f : fuzzy ? fuzzyEval(sval) : 0.0f;
			return recent_result;
		}
	}

	private final int maxDelta = 4;

	private float fuzzyEval(CharSequence sval) {
		float p = 0.0f;
		// WordScanner hands back the same object for each word, so word is read only within this
		// iteration.
		for (CharSequence word : new WordScanner(sval)) {
			// Words whose length differs from the search string by more than maxDelta are skipped
			// without computing a distance.
			if (Math.abs(word.length() - string.length()) <= maxDelta) {
				int d = distance.compute(word);
				int len = word.length();
				if (len > d) {
					// Similarity is the unchanged share of the word: a 6-letter word at distance 2
					// scores 4/6, about 0.67; distance at or above length scores nothing.
					float pw = ((float) (len - d)) / len;
					if (pw > p) {
						p = pw;
					}
				}
			}
		}
		return p;
	}

	@Override
	public String toString() {
		return new StringBuilder("str[").append(string).append("]").toString();
	}

}
