/*
 * Tests the query language on four Fruit beans that have a color and a name. QueryParser turns
 * text into a Query. The Query either selects the matching beans from an iterator, up to a
 * maximum, each with a score, or scores one bean with match. The tests cover case-insensitive
 * words, AND, OR, NOT, grouping, property-restricted terms, quoted phrases, regular expressions,
 * fuzzy scores, the default operator, how operators bind, and parse errors.
 */
package com.lorrilix.libraries.util.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class QueryTest {

	public static class Fruit {
		private final String name;
		private final String color;

		Fruit(String color, String name) {
			this.name = name;
			this.color = color;
		}

		public String getName() {
			return name;
		}

		public String getColor() {
			return color;
		}

		@Override
		public String toString() {
			return color + " " + name;
		}
	}

	/**
	 * Color case differs between fruits (Red versus red), which the case-insensitive queries rely
	 * on.
	 */
	private static final List<Fruit> FRUITS = List.of(new Fruit("Red", "Apple"), new Fruit("green", "apple"),
			new Fruit("red", "cherry"), new Fruit("yellow", "banana"));

	/** The fruits ("color name") Query.execute selects, sorted by name since equal scores have no order. */
	private static List<String> select(QueryParser parser, String query, int max) throws Exception {
		return parser.parse(query).execute(FRUITS.iterator(), max).stream()
				.map(m -> m.getItem().toString().toLowerCase()).sorted().collect(Collectors.toList());
	}

	@Test
	void u15_queryScoresBeans() throws Exception {
		QueryParser parser = new QueryParser();
		// Matching ignores case: RED finds the Red Apple, and the green apple fails the AND.
		assertEquals(List.of("red apple"), select(parser, "apple + RED", 10));
		assertEquals(List.of("red cherry", "yellow banana"), select(parser, "cherry | banana", 10));
		assertEquals(List.of("red apple"), select(parser, "apple !green", 10));
		assertEquals(List.of("red cherry"), select(parser, "(cherry | banana) red", 10));
		// A property prefix restricts the term to that getter, so only colors are searched.
		assertEquals(List.of("red apple", "red cherry"), select(parser, "color:red", 10));
		assertEquals(List.of("red apple"), select(parser, "'red apple'", 10));
		// The same two words in reverse order, in double quotes, match no fruit.
		assertEquals(List.of(), select(parser, "\"apple red\"", 10));
		// A term starting with ^ is taken as a regular expression and matches only the green
		// apple.
		assertEquals(List.of("green apple"), select(parser, "^gr.*e", 10));
		// The maximum caps the result list even when two fruits match.
		assertEquals(1, select(parser, "apple", 1).size());

		// Fuzzy: "banana" is 1 edit from "bananna" (5 of 6 letters kept), "cherry" 2 from "chry".
		parser.setFuzzy(true);
		Query fuzzy = parser.parse("name:bananna | name:chry");
		List<Match> matches = fuzzy.execute(FRUITS.iterator(), 10);
		// Results come in falling score order: the banana's 5/6 before the cherry's 4/6.
		assertEquals(List.of(FRUITS.get(3), FRUITS.get(2)), matches.stream().map(Match::getItem).collect(Collectors.toList()));
		assertEquals(5f / 6, matches.get(0).getQuantifier(), 1e-6);
		assertEquals(4f / 6, matches.get(1).getQuantifier(), 1e-6);
		assertFalse(matches.get(0).isFullMatch());
		// With a maximum of one, only the best-scored fruit is kept.
		assertEquals(List.of(FRUITS.get(3)), fuzzy.execute(FRUITS.iterator(), 1).stream().map(Match::getItem).collect(Collectors.toList()));

		// An unclosed group and a trailing operator are both parse errors.
		assertThrows(QueryException.class, () -> parser.parse("(apple red"));
		assertThrows(QueryException.class, () -> parser.parse("apple + "));
	}

	@Test
	void u15_operatorRulesAndErrors() throws Exception {
		QueryParser parser = new QueryParser();
		// The default operator binds loosest and an explicit '+' looser than '|':
		// "apple red | cherry" is apple AND (red OR cherry).
		assertEquals(List.of("red apple"), select(parser, "apple red | cherry", 10));
		assertEquals(List.of("red apple"), select(parser, "apple + red | cherry", 10));
		// With OR as the default it is still loosest: apple | (red + cherry) keeps both apples and
		// the red cherry, three in all.
		parser.setDefaultOperator(QueryParser.Infix.OR);
		assertEquals(3, select(parser, "apple red + cherry", 10).size());

		// Scores: AND multiplies, OR is the probabilistic sum, NOT the complement.
		parser.setFuzzy(true);
		Fruit banana = FRUITS.get(3);
		// From the fuzzy test above, s is 5/6, so the checks expect 25/36, 35/36 and 1/6.
		float s = parser.parse("name:bananna").match(banana).getQuantifier();
		assertEquals(s * s, parser.parse("name:bananna + name:bananna").match(banana).getQuantifier(), 1e-6);
		assertEquals(2 * s - s * s, parser.parse("name:bananna | name:bananna").match(banana).getQuantifier(), 1e-6);
		assertEquals(1 - s, parser.parse("!name:bananna").match(banana).getQuantifier(), 1e-6);
		// A property without a getter scores 0.
		assertEquals(0f, parser.parse("size:1").match(banana).getQuantifier());

		// An unmatched closing parenthesis, NOT followed by an operator, and a property prefix
		// followed by an operator are each rejected.
		for (String bad : new String[] { "apple)", "!|", "color:+" }) {
			assertThrows(QueryException.class, () -> parser.parse(bad), bad);
		}
	}

}
