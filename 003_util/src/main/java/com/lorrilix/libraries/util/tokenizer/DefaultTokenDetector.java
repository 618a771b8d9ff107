/*
 * Supplies the tokenizer's default rules: double-quoted strings with backslash escapes, slash-star
 * and double-slash comments, Java whitespace, words of letters, digits and underscores, and
 * brace-delimited escaped words. Each method returns a constant or tests one character, so it
 * keeps no state.
 */
package com.lorrilix.libraries.util.tokenizer;

public class DefaultTokenDetector implements ITokenDetector {

    @Override
    public char getStringDelimiter() {
        return '"';
    }

    @Override
    public char getStringEscape() {
        return '\\';
    }

    @Override
    public boolean isSlashStarComment() {
        return true;
    }

    @Override
    public boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }

    @Override
    public boolean isWordPart(char c) {
        if (Character.isLetterOrDigit(c)) {
            return true;
        } else if (c == '_') {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWordStart(char c) {
        // Digits are left out here but accepted by isWordPart, so "a9" is one word while a leading
        // digit cannot start one.
        if (Character.isLetter(c)) {
            return true;
        } else if (c == '_') {
            return true;
        }
        return false;
    }

    private final String LINE_COMMENTS[] = new String[] {"//"};

    @Override
    public String[] getLineCommentStart() {
        return LINE_COMMENTS;
    }

    @Override
    public char getEscapedWordStart() {
        return '{';
    }

    @Override
    public char getEscapedWordEnd() {
        return '}';
    }
}
