package com.lorrilix.libraries.util.tokenizer;

/**
 * Interface to the Tokenizer class.
 *
 */
public interface ITokenDetector {

    /**
     * Returns character which delimits a STRING.
     *
     * @return STRING delimiter character.
     */
    char getStringDelimiter();

    /**
     * Returns the ESCAPE character for within a STRING.
     *
     * @return STRING escape.
     */
    char getStringEscape();

    /**
     * Returns the line comment start sequence.
     *
     * @return line comment start.
     */
    String[] getLineCommentStart();

    /**
     * Returns if a slash star comment is allowed.
     *
     * @return true, if a slash star comment is allowed. Otherwise false.
     */
    boolean isSlashStarComment();

    /**
     * Returns, if the given character is a whitespace.
     *
     * @param c character to check.
     *
     * @return true for a whitespace. Otherwise false.
     */
    boolean isWhitespace(char c);

    /**
     * Checks, if the given character is a WORD part.
     *
     * <p>Attention: A WORD may not start with a digit! It may only contain a digit as part!
     *
     * @param c character to check.
     *
     * @return true for a WORD part. Otherwise false.
     */
    boolean isWordPart(char c);

    /**
     * Checks, if the given character is a WORD start.
     *
     * <p>Attention: A WORD may not start with a digit! It may only contain a digit as part!
     *
     * @param c character to check.
     *
     * @return true for a WORD start. Otherwise false.
     */
    boolean isWordStart(char c);

    /**
     * Gets the statement which indicates the start of a WORD which contains arbitrary characters.
     *
     * @return Start indicator.
     */
    char getEscapedWordStart();

    /**
     * Gets the statement which indicates the end of a WORD which contains arbitrary characters.
     *
     * @return Stop indicator.
     */
    char getEscapedWordEnd();

}
