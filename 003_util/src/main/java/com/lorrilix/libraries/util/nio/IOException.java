/*
 * Unchecked exception that the nio helpers throw in place of java.io.IOException. Its constructors
 * are package-private, so only code in this package can create it.
 */
package com.lorrilix.libraries.util.nio;

public class IOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    IOException() {}

    IOException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    IOException(String message, Throwable cause) {
        super(message, cause);
    }

    IOException(String message) {
        super(message);
    }

    IOException(Throwable cause) {
        super(cause);
    }

}
