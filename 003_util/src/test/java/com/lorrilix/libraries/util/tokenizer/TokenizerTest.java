/*
 * Runs a Tokenizer over text read from a StringReader and checks each token's type, text, number
 * value, line number and start offset. It also covers pushBack, the typed shortcuts
 * nextNumberToken and nextTextToken, the errors raised for malformed input, and how Range treats
 * its bounds.
 */
package com.lorrilix.libraries.util.tokenizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TokenizerTest {

	/**
	 * When returnWhitespace is true, runs of blanks and tabs come back as WHITESPACE tokens
	 * instead of being skipped.
	 */
	private static Tokenizer tokenizer(String text, boolean returnWhitespace) throws Exception {
		return new Tokenizer(new StringReader(text), new DefaultTokenDetector(), returnWhitespace);
	}

	@Test
	void u16_tokenizerSplitsText() throws Exception {
		// A 40-character word checks that a long word comes back whole as one token.
		String longWord = "w".repeat(40);
		String text = "width = 12.5e2 // note\nname \"a\\tb\" 0b101 0xFF -3 {x y}\n/* c\nd */ " + longWord;
		Tokenizer tok = tokenizer(text, false);
		List<String> tokens = new ArrayList<>();
		List<Double> numbers = new ArrayList<>();
		List<Integer> offsets = new ArrayList<>();
		for (TokenType t = tok.nextToken(); t != TokenType.EOF; t = tok.nextToken()) {
			tokens.add(t + ":" + tok.stringValue() + "@" + tok.lineNumber());
			offsets.add(tok.tokenOffset());
			if (t == TokenType.NUMBER) {
				numbers.add(tok.numberValue());
			}
		}
		assertEquals(List.of("WORD:width@1", "CHAR:=@1", "NUMBER:12.5e2@1", "COMMENT: note@1", "WORD:name@2",
				"STRING:a\tb@2", "NUMBER:0b101@2", "NUMBER:0xFF@2", "NUMBER:-3@2", "WORD:x y@2", "COMMENT: c\nd @4",
				"WORD:" + longWord + "@4"), tokens);
		// 12.5e2 gives 1250, binary 0b101 gives 5, and hex 0xFF gives 255.
		assertEquals(List.of(1250.0, 5.0, 255.0, -3.0), numbers);
		// Token offsets point at the token start; an escaped word starts after its '{'.
		assertEquals(List.of(0, text.indexOf('='), text.indexOf("12.5"), text.indexOf("//"), text.indexOf("name"),
				text.indexOf('"'), text.indexOf("0b"), text.indexOf("0x"), text.indexOf("-3"), text.indexOf('{') + 1,
				text.indexOf("/*"), text.indexOf(longWord)), offsets);
		assertEquals(TokenType.EOF, tok.nextToken());
		assertEquals(text.length(), tok.tokenOffset());

		TokenizerException ex = assertThrows(TokenizerException.class, () -> tokenizer("x\n1.2.3", false).nextNumberToken());
		assertEquals(new Position(5, 2), ex.getPosition());

		// A fraction gives the nearest double; a range ends before offset + length.
		assertEquals(0.3, tokenizer("0.3", false).nextNumberToken());
		// Range(5, 3) covers 5, 6 and 7: it contains 7 but not 8; (7, 2) and (3, 3) reach into it,
		// while (8, 2) and (3, 2) do not.
		Range range = new Range(5, 3);
		assertTrue(range.contains(7) && range.intersects(7, 2) && range.intersects(3, 3));
		assertFalse(range.contains(8) || range.intersects(8, 2) || range.intersects(3, 2));
	}

	@Test
	void u16_whitespacePushBackAndErrors() throws Exception {
		Tokenizer tok = tokenizer("a \t b = 42", true);
		assertEquals(TokenType.WORD, tok.nextToken());
		assertEquals(TokenType.WHITESPACE, tok.nextToken());
		assertEquals(" \t ", tok.stringValue());
		assertEquals(TokenType.WORD, tok.nextToken());
		tok.pushBack();
		// Only one token can be pushed back; a second pushBack throws.
		assertThrows(IllegalStateException.class, tok::pushBack);
		assertEquals(TokenType.WORD, tok.nextToken());
		assertEquals("b", tok.stringValue());
		assertEquals(42.0, tok.nextNumberToken());
		// Once the input is used up, nextTextToken gives null and nextNumberToken gives NaN.
		assertNull(tok.nextTextToken());
		assertTrue(Double.isNaN(tok.nextNumberToken()));

		// "0x" without a hex digit is the number 0 followed by the word x; '-' alone is a CHAR.
		tok = tokenizer("0xg - 5.", false);
		assertEquals(TokenType.NUMBER, tok.nextToken());
		assertEquals(0.0, tok.numberValue());
		assertEquals("xg", tok.nextTextToken());
		assertEquals(TokenType.CHAR, tok.nextToken());
		assertEquals('-', tok.charValue());
		assertEquals(5.0, tok.nextNumberToken());

		// The bad inputs are an unclosed string, a line break inside a string, an unknown escape,
		// an unclosed block comment and an unclosed brace word.
		for (String bad : new String[] { "\"open", "\"a\nb\"", "\"\\q\"", "/* open", "{open" }) {
			assertThrows(TokenizerException.class, () -> tokenizer(bad, false).nextToken(), bad);
		}
	}

}
