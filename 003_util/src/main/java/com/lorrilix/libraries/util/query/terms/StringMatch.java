package com.lorrilix.libraries.util.query.terms;

import java.util.regex.Pattern;

/**
 * The two ways a query word is matched against a string value. Both ignore case, since the
 * value arrives lower-cased from the converter while the word arrives as typed.
 */
public class StringMatch {

	private StringMatch() {}

	/**
	 * The query word as a regular expression, found anywhere in the value.
	 */
	public static class Regex {

		private final Pattern pattern;

		public Regex(String pattern) {
			this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}

		public boolean matches(CharSequence text) {
			return pattern.matcher(text).find();
		}
	}

	/**
	 * Edit distance of a word to the query word: each insert, delete or substitution costs 1.
	 * The word is read through length() and charAt() only, since a WordScanner changes its content.
	 */
	public static class LevenshteinDistance {

		private final String pattern;

		public LevenshteinDistance(String pattern) {
			this.pattern = pattern;
		}

		public int compute(CharSequence word) {
			int n = word.length();
			int m = pattern.length();
			int[] previous = new int[m + 1];
			int[] current = new int[m + 1];
			for (int j = 0; j <= m; j++) {
				previous[j] = j;
			}
			for (int i = 1; i <= n; i++) {
				current[0] = i;
				char c = Character.toLowerCase(word.charAt(i - 1));
				for (int j = 1; j <= m; j++) {
					int cost = c == Character.toLowerCase(pattern.charAt(j - 1)) ? 0 : 1;
					current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
				}
				int[] swap = previous;
				previous = current;
				current = swap;
			}
			return previous[m];
		}
	}
}
