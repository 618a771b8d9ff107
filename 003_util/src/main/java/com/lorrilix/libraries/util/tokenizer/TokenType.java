/*
 * Kinds of token the tokenizer returns; EOF marks exhausted input.
 */
package com.lorrilix.libraries.util.tokenizer;

/**
 * Token types.
 */
public enum TokenType {
    EOF,
    WORD,
    NUMBER,
    STRING,
    COMMENT,
    CHAR,
    WHITESPACE;
}
