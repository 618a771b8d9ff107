package com.lorrilix.libraries.util.tokenizer;

/**
 * This exception is thrown in case of problems within the lexical analysis of a character stream.
 *
 */
public class TokenizerException extends Exception {
    private static final long serialVersionUID = 4699575455377481520L;

    private final Position position;
    /**
     * Null when the two-argument constructor was used.
     */
    private final Range range;

    /**
     * Constructor for the exception.
     *
     * @param message error text of the exception.
     * @param position position of the problem, e.g. to allow navigation to the problem in an IDE.
     */
    public TokenizerException(String message, Position position) {
        // Tokenizer passes its current read position, which is where the error was detected, not
        // where the token started.
        this(message, position, null);
    }

    /**
     * Here for an additional range, also including the problem marking.
     *
     * @param message error text of the exception.
     * @param position position of the problem, e.g. to allow navigation to the problem in an IDE.
     * @param range The range, which has been affected by the exception. It contains also the detected
     *            item.
     */
    public TokenizerException(String message, Position position, Range range) {
        // Position and range are only stored, never checked.
        super(message);
        this.position = position;
        this.range = range;
    }

    /**
     * Get the position of the problem.
     *
     * @return the position of the problem.
     */
    public Position getPosition() {
        return position;
    }

    /**
     * Get the area of the document, where the problem occurred. The range contains the information of
     * the position, where the problem has been detected.
     *
     * @return the range.
     */
    public Range getRange() {
        return range;
    }
}
