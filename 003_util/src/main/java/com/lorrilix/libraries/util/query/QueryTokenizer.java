/*
 * Splits a query string into a Tokens list of operator, bracket and word tokens. Whitespace
 * separates tokens, and '+', '|', '!', ':' and the brackets form single-character tokens even
 * without spaces, so "a+(b|c)" gives a, +, (, b, |, c, ). Each '(' recurses one depth level, and
 * that recursion returns at its matching ')', which is how a stray ')' is detected. An unclosed
 * '(' is left for Tokens.getClosingBracket to report.
 */
package com.lorrilix.libraries.util.query;

import java.util.List;

class QueryTokenizer {

    private static final char CHAR_AND = '+';
    private static final char CHAR_OR = '|';
    private static final char CHAR_NOT = '!';
    private static final char CHAR_PREFIX = ':';
    private static final char CHAR_BRACKET_OPEN = '(';
    private static final char CHAR_BRACKET_CLOSE = ')';
    /**
     * Characters that end a word token, besides whitespace and brackets.
     */
    private static final char[] CHAR_OP = {
        CHAR_AND,
        CHAR_OR,
        CHAR_NOT,
        CHAR_PREFIX
    };
    
    public static final String TOKEN_AND = String.valueOf(CHAR_AND);
    public static final String TOKEN_OR = String.valueOf(CHAR_OR);
    public static final String TOKEN_NOT = String.valueOf(CHAR_NOT);
    public static final String TOKEN_PREFIX = String.valueOf(CHAR_PREFIX);
    public static final String TOKEN_BRACKET_OPEN = String.valueOf(CHAR_BRACKET_OPEN);
    public static final String TOKEN_BRACKET_CLOSE = String.valueOf(CHAR_BRACKET_CLOSE);

    private boolean isOP(char c) {
        for (char op : CHAR_OP) {
            if (op == c) {
                return true;
            }
        }
        return false;
    }

    private boolean isBracket(char c) {
        if (c == CHAR_BRACKET_OPEN) {
            return true;
        } else if (c == CHAR_BRACKET_CLOSE) {
            return true;
        } else {
            return false;
        }
    }

    public Tokens tokenize(CharSequence string) throws QueryException {
        Tokens tokens = new Tokens();
        // A null string yields an empty token list.
        if (string != null) {
            tokenize(string, 0, 0, tokens);
        }
        return tokens;
    }

    /**
     * Returns the index just past the ')' that closes this depth, or the string length when the
     * input runs out.
     */
    private int tokenize(CharSequence string, int off, int depth, 
            List<String> tokens) throws QueryException {
        final int len = string.length();
        for (int i = off; i < len;) {
            char c = 0;
            // Skips leading whitespace. If only whitespace remains, c is left as a whitespace
            // character and the default branch adds nothing.
            for (; i < len; i++) {
                c = string.charAt(i);
                if (!Character.isWhitespace(c)) {
                    break;
                }
            }
            switch (c) {
                case CHAR_AND:
                    tokens.add(TOKEN_AND);
                    i++;
                    break;
                case CHAR_OR:
                    tokens.add(TOKEN_OR);
                    i++;
                    break;
                case CHAR_NOT:
                    tokens.add(TOKEN_NOT);
                    i++;
                    break;
                case CHAR_PREFIX:
                    tokens.add(TOKEN_PREFIX);
                    i++;
                    break;
                case CHAR_BRACKET_OPEN:
                    tokens.add(TOKEN_BRACKET_OPEN);
                    // Continues from the index the nested call returns, which is just past the
                    // matching ')'.
                    i = tokenize(string, i + 1, depth + 1, tokens);
                    break;
                case CHAR_BRACKET_CLOSE:
                    // A ')' at depth zero has no opening partner, e.g. "a)".
                    if (depth > 0) {
                        tokens.add(TOKEN_BRACKET_CLOSE);
                        return i + 1;
                    } else {
                        throw QueryException.mismatchingOpeningAndClosingBrackets();
                    }
                default:
                    // Reads a word up to whitespace, an operator or a bracket. A ' or " starts a
                    // quoted run in which those characters are kept. The quote characters are
                    // dropped, either kind closes the run, and the closing quote ends the token,
                    // so 'a b'c gives "a b" then "c". An unclosed quote takes the rest of the
                    // input.
                    final StringBuilder token = new StringBuilder();
                    boolean inString = false;
                    while (i < len) {
                        c = string.charAt(i);
                        if (c == '"' || c == '\'') {
                            // " oder '
                            if (!inString) {
                                inString = true;
                                i++;
                                continue;
                            } else {
                                inString = false;
                                i++;
                            }
                            break;
                        } else if (!inString) {
                            if (Character.isWhitespace(c) ||
                                isOP(c) ||
                                isBracket(c)) {
                                break;
                            }
                        }
                        i++;
                        token.append(c);
                    }
                    // An empty word, as from "" or '', adds no token.
                    if (token.length() > 0) {
                        tokens.add(token.toString());
                    }
                    break;
            }
        }
        return len;
    }

}
