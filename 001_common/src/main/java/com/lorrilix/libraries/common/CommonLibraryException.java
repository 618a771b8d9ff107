/*
 * Defines an unchecked exception that the library throws to wrap checked failures, such as I/O or
 * workspace errors, with an optional message.
 */
package com.lorrilix.libraries.common;

public class CommonLibraryException extends RuntimeException {

    private static final long serialVersionUID = 5918478727243459263L;

    public CommonLibraryException(final String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null if the cause is null.
     */
    public CommonLibraryException(final Throwable e) {
        super(e);
    }

    public CommonLibraryException(final String message, final Throwable e) {
        super(message, e);
    }

}
