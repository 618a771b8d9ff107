package com.lorrilix.libraries.common.transformer;

/**
 * Checked, so every caller of a transform has to handle a failed transformation.
 */
public class TransformerException extends Exception {

    private static final long serialVersionUID = -4329017648150982633L;

    public TransformerException(final String message) {
        super(message);
    }

}
