package com.lorrilix.libraries.util.tokenizer;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokenizer for a character stream.
 *
 * The rules for recognizing tokens can be specified by implementing ITokenDetector.
 *
 */
public class Tokenizer {

    /** Input stream. */
    private final Reader reader;

    /** Token Detector. */
    private final ITokenDetector tokenDetector;

    /** Size of char buffer managed by this tokenizer. */
    private final int charBufferSize = 4;

    /** Character buffer managed by this tokenizer. */
    private final char charBuffer[] = new char[charBufferSize];

    /**
     * When true, the next nextToken call returns lastTokenType again; only one token can be pushed
     * back.
     */
    private boolean pushedBack = false;

    /** Last returned token. */
    private TokenType lastTokenType = null;

    /** Character buffer for last token. */
    private final CharBuffer tokenBuffer;

    /** Input stream EOF offset. */
    private int eof = Integer.MAX_VALUE;

    /** Input stream offset. */
    private int offset = 0;

    /** Input stream read count. */
    private int count = 0;

    /** Input stream line number. */
    private int lineNumber = 1;

    /** Offset to start of last token. */
    private int tokenOffset = -1;

    /** Value for last NUMBER token. */
    private double number;

    /** Value for last CHAR token. */
    private char character;

    /** The last token was an escaped word. */
    private boolean escapedWord;

    /**
     * Set only while the current token is a line comment; nextToken resets it to null for every
     * other token.
     */
    private String lineCommentStart;

    /** It is assumed, that the EOF is not part of the character set. */
    static final char LF = '\n';
    /**
     * readChar casts the reader's -1 to char, which yields this value, and keeps returning it
     * after the end, so the lookahead fills with EOF past the input.
     */
    static final char EOF = 0xffff;

    /**
     * These sequences are fixed; the detector can only switch slash-star comments on or off.
     */
    public static final String SLASHSTAR_START = "/*";
    public static final String SLASHSTAR_END = "*/";

    private static final int NUMBER_BINARY = 2;
    private static final int NUMBER_DECIMAL = 10;
    private static final int NUMBER_HEX = 16;

    /**
     * If false, whitespace is skipped and never returned as a token.
     */
    private final boolean returnWhitespace;

    /**
     * Simple Constructor.
     *
     * @param reader Input stream
     * @param tokenDetector Rules for token detection.
     * @throws IOException in case of IO problems.
     */
    public Tokenizer(Reader reader, ITokenDetector tokenDetector) throws IOException {
        this(reader, tokenDetector, false);
    }

    /**
     * Advanced Constructor.
     *
     * @param reader Input stream
     * @param tokenDetector Rules for token detection.
     * @param returnWhitespace If true, WHITESPACE will be returned.
     * @throws IOException in case of IO problems.
     */
    public Tokenizer(Reader reader, ITokenDetector tokenDetector, boolean returnWhitespace)
            throws IOException {
        this.reader = reader;
        this.tokenDetector = tokenDetector;
        this.tokenBuffer = new CharBuffer(32, tokenDetector);
        this.returnWhitespace = returnWhitespace;
        fillCharBuffer();
    }

    /**
     * Primes the four-character lookahead; four is the longest peek needed, as checkNumberFormat
     * inspects "-0x1" before deciding. Runs in the constructor, so construction already reads from
     * the reader.
     */
    private void fillCharBuffer() throws IOException {
        for (int i = 0; i < charBufferSize; i++) {
            charBuffer[i] = readChar();
        }
    }

    /**
     * Gets the next WORD or STRING token as string.
     *
     * @return the next String.
     * @throws IOException in case of I/O problems.
     * @throws TokenizerException if one of the tokens is invalid.
     */
    public String nextTextToken() throws IOException, TokenizerException {
        String result = null;
        TokenType t = null;

        // Skips numbers, comments and characters; returns null if the input ends before a WORD or
        // STRING.
        while ((t = nextToken()) != TokenType.EOF) {
            if (t == TokenType.WORD || t == TokenType.STRING) {
                result = stringValue();
                break;
            }
        }
        return result;
    }

    /**
     * Gets the next number token as double.
     *
     * @return The next number token as double.
     * @throws IOException in case of I/O problems.
     * @throws TokenizerException if one of the tokens is invalid.
     */
    public double nextNumberToken() throws IOException, TokenizerException {
        double result = Double.NaN;
        TokenType t = null;

        // Skips all non-NUMBER tokens; NaN means the input ended first.
        while ((t = nextToken()) != TokenType.EOF) {
            if (t == TokenType.NUMBER) {
                result = numberValue();
                break;
            }
        }
        return result;
    }

    /**
     * Pushes back the last token.
     */
    public void pushBack() {
        // A second call before the next nextToken throws. Before the first nextToken the
        // pushed-back type is null.
        if (pushedBack) {
            throw new IllegalStateException("Token is already pushed back.");
        }
        pushedBack = true;
    }

    /**
     * Returns, if the current token is an escaped word.
     *
     * @return true for an escaped word. Otherwise false.
     */
    public boolean isEscapedWord() {
        return escapedWord;
    }

    /**
     * True only right after a line comment token; lineCommentStart tells which start sequence
     * matched.
     */
    public boolean isLineComment() {
        if (lineCommentStart != null) {
            return true;
        }
        return false;
    }

    public String lineCommentStart() {
        return lineCommentStart;
    }

    /**
     * Returns the current token type.
     *
     * @return the token type.
     */
    public TokenType tokenType() {
        return lastTokenType;
    }

    /**
     * Returns the current line number.
     *
     * @return the line number.
     */
    public int lineNumber() {
        return lineNumber;
    }

    /**
     * Get the offset to the current token.
     *
     * @return offset in characters.
     */
    public int tokenOffset() {
        return tokenOffset;
    }

    /**
     * Gets the value of the CHAR token.
     *
     * @return the character value.
     */
    public char charValue() {
        return character;
    }

    /**
     * Gets the value of the current NUMBER token.
     *
     * @return the number value of the token.
     */
    public double numberValue() {
        return number;
    }

    /**
     * Gives the token as string.
     *
     * @return current token as string.
     */
    public String stringValue() {
        return tokenBuffer.toString();
    }

    /**
     * Gets the next token from the character stream.
     *
     * @return the next token of the stream.
     * @throws IOException in case of IO problems.
     * @throws TokenizerException in case of character stream problems.
     */
    @SuppressWarnings("PMD.CollapsibleIfStatements")
    public TokenType nextToken() throws IOException, TokenizerException {
        // A pushed-back token is returned before the reset below, so stringValue, numberValue and
        // the other values still describe it.
        if (pushedBack) {
            pushedBack = false;
            return lastTokenType;
        }

        // By default it is the EOF
        TokenType tokenType = TokenType.EOF;

        // Set data of token default values.
        tokenBuffer.reset();
        number = Double.NaN;
        character = EOF;
        escapedWord = false;
        lineCommentStart = null;

        // Check if we have a streamed buffered
        if (hasNextChar()) {

            // Save offset to token start
            tokenOffset = offset;

            tokenType = parseWhitespace();
            if (tokenType == null) {
                tokenType = parseSlashStarComment();
                if (tokenType == null) {
                    tokenType = parseLineComment();
                    if (tokenType == null) {
                        tokenType = parseNumber();
                        if (tokenType == null) {
                            tokenType = parseString();
                            if (tokenType == null) {
                                tokenType = parseEscapedWord();
                                if (tokenType == null) {
                                    tokenType = parseWord();
                                    if (tokenType == null) {
                                        tokenType = parseChar();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // At end of input the token offset is the number of characters read.
            tokenOffset = eof;
        }

        // Save this token
        lastTokenType = tokenType;
        return tokenType;
    }

    private boolean eol(char c) {
        // EOF counts as a line end, so line comments finish at the end of input and unterminated
        // strings and escaped words are caught there.
        if (c == LF || c == EOF) {
            return true;
        }
        return false;
    }

    private TokenType parseChar() throws IOException {
        // Fallback for anything no other parser accepts; consumes exactly one character.
        character = getChar(0);
        tokenBuffer.append(character);
        nextChar();
        return TokenType.CHAR;
    }

    private TokenType parseWhitespace() throws IOException, TokenizerException {
        TokenType result = null;

        // The EOF value is not whitespace, so skipping stops at the end of input. Returning EOF
        // ends the call when only whitespace remained; otherwise null lets the other parsers read
        // from the updated tokenOffset.
        if (!returnWhitespace) {
            // Ignore all white spaces...
            for (char c = getChar(0); tokenDetector.isWhitespace(c); c = nextChar()) {
                continue;
            }

            // Save offset to new token start
            tokenOffset = offset;

            // Check if this token is EOF
            if (!hasNextChar()) {
                // The WHITESPACEs have been consumed - and no other character follows...
                return TokenType.EOF;
            }
        } else {
            // Check, if the current character is a whitespace
            char c = getChar(0);

            if (tokenDetector.isWhitespace(c)) {

                // Now add all whitespaces to a whitespace token...
                tokenBuffer.append(c);
                c = nextChar();
                while (tokenDetector.isWhitespace(c)) {
                    tokenBuffer.append(c);
                    c = nextChar();
                }
                result = TokenType.WHITESPACE;
            }
        }
        return result;
    }

    private TokenType parseWord() throws IOException, TokenizerException {
        TokenType result = null;
        char c = getChar(0);

        if (tokenDetector.isWordStart(c)) {

            tokenBuffer.append(c);
            c = nextChar();
            while (tokenDetector.isWordPart(c)) {
                tokenBuffer.append(c);
                c = nextChar();
            }
            result = TokenType.WORD;
        }
        return result;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private TokenType parseString() throws IOException, TokenizerException {
        TokenType result = null;
        char c = getChar(0);

        if (c == tokenDetector.getStringDelimiter()) {

            // STRING start found: Read string content
            c = nextChar();
            // Strings cannot span lines: a LF or the end of input before the closing delimiter
            // throws. The buffer holds the unescaped content without delimiters, e.g. "a\tb" gives
            // a, TAB, b.
            while (c != tokenDetector.getStringDelimiter()) {
                if (eol(c)) {
                    throw new TokenizerException("Missing string delimiter '"
                            + tokenDetector.getStringDelimiter() + "'.", position());
                }

                // Parse escape sequence
                if (c == tokenDetector.getStringEscape()) {
                    char escaped = getChar(1);

                    switch (escaped) {
                        case 'b':
                            tokenBuffer.append('\b');
                            break;
                        case 't':
                            tokenBuffer.append('\t');
                            break;
                        case 'n':
                            tokenBuffer.append('\n');
                            break;
                        case 'f':
                            tokenBuffer.append('\f');
                            break;
                        case 'r':
                            tokenBuffer.append('\r');
                            break;
                        case '\'':
                            tokenBuffer.append('\'');
                            break;
                        case '"':
                            tokenBuffer.append('"');
                            break;
                        case '\\':
                            tokenBuffer.append('\\');
                            break;
                        case '?':
                            tokenBuffer.append('?');
                            break;

                        // Any escape not listed, including a backslash before a line end or the
                        // end of input, is rejected.
                        default:
                            throw new TokenizerException("Illegal escape sequence '" + escaped + "'.", position());
                    }

                    // Consumes the backslash; the nextChar at the loop end then consumes the
                    // escaped character.
                    c = nextChar();
                } else {
                    tokenBuffer.append(c);
                }
                c = nextChar();
            }
            // Consumes the closing delimiter.
            nextChar();
            result = TokenType.STRING;
        }
        return result;
    }

    /**
     * It is used for inserting arbitrary Text within a WORD.
     *
     * The delimiters are given by the token detector, e.g. braces.
     *
     * @return WORD, if an escaped word was found. Otherwise null.
     * @throws IOException in case of IO problems.
     * @throws TokenizerException if the closing delimiter is missing.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    private TokenType parseEscapedWord() throws IOException, TokenizerException {
        TokenType result = null;
        char c = getChar(0);

        if (c == tokenDetector.getEscapedWordStart()) {
            // The token offset points at the first character inside the delimiters, so "{a b}" at
            // offset 10 gives offset 11 and WORD "a b".
            tokenOffset++; // Skip the opening delimiter
            c = nextChar();

            // Escaped words cannot span lines, and there is no way to escape the end delimiter
            // inside.
            while (c != tokenDetector.getEscapedWordEnd()) {
                if (eol(c)) {
                    throw new TokenizerException("Missing closing escaped word delimiter '"
                            + tokenDetector.getEscapedWordEnd() + "'.", position());
                }
                tokenBuffer.append(c);
                c = nextChar();
            }

            // Here we have the escaped word delimiter
            nextChar();
            escapedWord = true;
            result = TokenType.WORD;
        }
        return result;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private TokenType parseSlashStarComment() throws IOException, TokenizerException {
        TokenType result = null;

        if (tokenDetector.isSlashStarComment()) {
            char c = getChar(0);
            char next = getChar(1);

            if (c == SLASHSTAR_START.charAt(0) && next == SLASHSTAR_START.charAt(1)) {

                // Consume SlashStar
                nextChar();
                nextChar();

                boolean closed = false;
                c = getChar(0);

                // These comments may span lines; reaching the end of input unclosed throws. Only
                // the text between the delimiters is stored.
                while (c != EOF) {
                    next = getChar(1);
                    if (c == SLASHSTAR_END.charAt(0) && next == SLASHSTAR_END.charAt(1)) {
                        // Consume the end SlashStar
                        nextChar();
                        nextChar();
                        closed = true;
                        break;
                    }
                    tokenBuffer.append(c);
                    c = nextChar();
                }
                if (!closed) {
                    throw new TokenizerException("Missing closing comment delimiter '" + SLASHSTAR_END + "'.",
                            position());
                }
                result = TokenType.COMMENT;
            }
        }
        return result;
    }

    /**
     * Compares against the lookahead, so a prefix longer than four characters makes getChar throw
     * ArrayIndexOutOfBoundsException.
     */
    private boolean tokenStartsWith(String prefix) {
        boolean result = false;
        for (int i = 0; i < prefix.length(); i++) {
            final char c = getChar(i);
            if (c != prefix.charAt(i)) {
                return result;
            }
        }
        result = true;

        return result;
    }

    private TokenType parseLineComment() throws IOException, TokenizerException {
        TokenType result = null;
        String[] lineCommentStarts = tokenDetector.getLineCommentStart();

        if (lineCommentStarts != null) {
            // The first matching start sequence wins, so longer sequences sharing a prefix must
            // come first.
            for (String lineCommentStart : lineCommentStarts) {
                if (tokenStartsWith(lineCommentStart)) {
                    this.lineCommentStart = lineCommentStart;

                    for (int j = 0; j < lineCommentStart.length(); j++) {
                        nextChar();
                    }
                    break;
                }
            }
        }
        // Checks the field set above, not the loop variable.
        if (lineCommentStart != null) {

            char c = getChar(0);

            // Up to the EOL or EOF
            while (!eol(c)) {
                tokenBuffer.append(c);
                c = nextChar();
            }
            result = TokenType.COMMENT;
        }
        return result;
    }

    @SuppressWarnings("PMD.ConsecutiveLiteralAppends")
    private TokenType parseNumber() throws IOException, TokenizerException {
        TokenType result = null;
        int format = checkNumberFormat();

        switch (format) {
            case NUMBER_BINARY:
                parseBinaryNumber();
                result = TokenType.NUMBER;
                break;

            case NUMBER_DECIMAL:
                parseDecimalNumber();
                result = TokenType.NUMBER;
                break;

            case NUMBER_HEX:
                parseHexNumber();
                result = TokenType.NUMBER;
                break;

            default:
        }
        return result;
    }

    private int checkNumberFormat() {
        int result = 0; // Not a number
        char c0 = getChar(0);
        char c1 = getChar(1);
        char c2 = getChar(2);
        char c3 = getChar(3);

        // "-0x1" is HEX, but "0x" without a following hex digit falls through to DECIMAL 0,
        // leaving the x for the next token.
        if ((c0 == '-' && c1 == '0' && c2 == 'x' && isHexDigit(c3)) || (c0 == '0' && c1 == 'x' && isHexDigit(c2))) {
            result = NUMBER_HEX;
        } else if ((c0 == '-' && c1 == '0' && c2 == 'b' && isBinaryDigit(c3)) || (c0 == '0' && c1 == 'b'
                && isBinaryDigit(c2))) {

            result = NUMBER_BINARY;
        } else if ((c0 == '-' && isDigit(c1)) || isDigit(c0)) {
            // A '-' is part of a number only when a digit follows directly; otherwise it becomes a
            // CHAR.
            result = NUMBER_DECIMAL;
        }
        return result;
    }

    private boolean isDigit(char c) {
        if ('0' <= c && c <= '9') {
            return true;
        }
        return false;
    }

    private boolean isExp(char c) {
        if (c == 'e' || c == 'E') {
            return true;
        }
        return false;
    }

    private boolean isHexDigit(char c) {
        if (isDigit(c) || ('a' <= c && c <= 'f') || ('A' <= c && c <= 'F')) {
            return true;
        }
        return false;
    }

    private boolean isBinaryDigit(char c) {
        if (c == '0' || c == '1') {
            return true;
        }
        return false;
    }

    private void parseDecimalNumber() throws IOException, TokenizerException {
        char c = getChar(0);
        tokenBuffer.append(c);
        boolean neg = (c == '-');
        if (neg) {
            c = nextChar();
            tokenBuffer.append(c);
        }

        // v follows the digits, but the value is read from the collected text at the end, so "0.3"
        // gives the double nearest to 0.3 and "12.5e2" gives 1250.
        double v = c - '0';
        double decimal = 0.1;

        // 0 before the dot, 1 after it; a second dot throws. A trailing dot, as in "5.", is
        // accepted as 5.
        int seendot = 0;
        int exp = 0;

        c = nextChar();
        // An 'e' is taken only when a digit, or '-' and a digit, follows; "5em" is 5 and the word em.
        while (isDigit(c) || c == '.'
                || (isExp(c) && (isDigit(getChar(1)) || (getChar(1) == '-' && isDigit(getChar(2)))))) {
            tokenBuffer.append(c);
            char following = getChar(1);

            if (c == '.') {

                // For a state description look at the lines below marked with S+NUMBER
                switch (seendot) {
                    case 0:
                        // S1 Before first dot
                        seendot = 1;
                        break;

                    case 1:
                        // S2 After first dot
                        throw new TokenizerException("Dot is not allowed here.", position());

                    default:
                }
            } else if (isDigit(c)) {

                // For a state description look at the lines below marked with S+NUMBER
                switch (seendot) {
                    case 0:
                        // S1 Before first dot
                        v = (v * 10) + (c - '0');
                        break;

                    case 1:
                        // S2 After first dot - this means, v contains already a (rounded) value.
                        v = v + decimal * (c - '0');
                        decimal *= 0.1; // Move to next position after dot
                        break;
                }
            } else if (isExp(c)) {
                // The loop takes the 'e' only before an exponent; the number ends with it.
                if (following == '-' || isDigit(following)) {
                    exp = parseExponent();
                }
                break;
            } else {
                // If it is not dot or digit, the number is complete!
                break;
            }

            c = nextChar();
        }

        number = Double.parseDouble(tokenBuffer.toString());
    }

    private int parseExponent() throws IOException, TokenizerException {
        char c = nextChar();
        tokenBuffer.append(c);

        boolean neg = (c == '-');
        if (neg) {
            c = nextChar();
            tokenBuffer.append(c);
        }

        // Example: after "e-12" this returns -12.
        int v = c - '0';

        c = nextChar();
        while (isDigit(c)) {
            tokenBuffer.append(c);
            v = (v * 10) + (c - '0');
            c = nextChar();
        }
        return neg ? -v : v;
    }

    private void parseBinaryNumber() throws IOException, TokenizerException {
        char c = getChar(0);
        tokenBuffer.append(c);
        boolean neg = (c == '-');
        if (neg) {
            c = nextChar();
            tokenBuffer.append(c);
        }

        // Simply skip '0b'
        c = nextChar();
        tokenBuffer.append(c);

        c = nextChar();
        tokenBuffer.append(c);

        long v = c - '0';

        c = nextChar();
        while (isBinaryDigit(c)) {
            tokenBuffer.append(c);
            v = (2 * v) + (c - '0');
            c = nextChar();
        }
        number = neg ? -v : v;
    }

    private void parseHexNumber() throws IOException, TokenizerException {
        char c = getChar(0);
        tokenBuffer.append(c);
        boolean neg = (c == '-');
        if (neg) {
            c = nextChar();
            tokenBuffer.append(c);
        }

        // Simply skip '0x'
        c = nextChar();
        tokenBuffer.append(c);

        c = nextChar();
        tokenBuffer.append(c);

        long v = hexDigitToDecimal(c);

        c = nextChar();
        while (isHexDigit(c)) {
            tokenBuffer.append(c);
            v = (16 * v) + hexDigitToDecimal(c);
            c = nextChar();
        }
        number = neg ? -v : v;
    }

    private int hexDigitToDecimal(char c) {
        int result;
        if (isDigit(c)) {
            result = c - '0';
        } else {
            // Callers pass only hex digits, so a-f and A-F map to 10 to 15.
            result = (Character.toLowerCase(c) - 'a') + 10;
        }
        return result;
    }

    /**
     * Offset and line of the first lookahead character, not of the token start; used for error
     * positions.
     */
    public Position position() {
        return new Position(offset, lineNumber);
    }

    /**
     * Consumes the next character from the reader.
     *
     * <p>Attention: Only this interface can handle EOF!
     *
     * @return the new current character, or EOF if the end of the input has been reached.
     * @throws IOException in case of IO problems.
     */
    private char nextChar() throws IOException {

        // If the current character is a LF, the line number must be increased by one
        if (charBuffer[0] == LF) {
            lineNumber++;
        }

        // Move all the character one forward to get space for a new one.
        for (int i = 0; i < charBufferSize - 1; i++) {
            charBuffer[i] = charBuffer[i + 1];
        }

        // NOTE: It sets the EOF value.
        charBuffer[charBufferSize - 1] = readChar();
        // Offset keeps growing past the end of input; hasNextChar then stays false.
        offset++;

        // Return the next available char - should be the EOF if no further characters available.
        return charBuffer[0];
    }

    private boolean hasNextChar() {
        // True while a real character is still in the lookahead; eof is set as soon as the reader
        // ends, up to four characters ahead of offset.
        if (offset < eof) {
            return true;
        }
        return false;
    }

    /**
     * Gets the character at index i from the buffered char array.
     *
     * @param i index within buffered char array.
     * @return the character at i.
     */
    private char getChar(int i) {
        // Valid indices are 0 to 3.
        return charBuffer[i];
    }

    /**
     * Reads a character from the stream.
     *
     * @return the read character.
     * @throws IOException in case of IO problems.
     */
    private char readChar() throws IOException {
        int r = -1;

        // Once the end is seen the reader is not called again; every further call returns EOF.
        if (count < eof) {
            r = reader.read();
            if (r == -1) {
                eof = count;
            } else {
                count++;
            }
        }
        return (char) r;
    }

    @SuppressWarnings("PMD.ConsecutiveAppendsShouldReuse")
    @Override
    public String toString() {
        return new StringBuilder()
                .append("Tokenizer: ")
                .append(position())
                .append("; ")
                .append(lastTokenType)
                .append("; value='")
                .append(stringValue())
                .append("'")
                .toString();
    }
}
