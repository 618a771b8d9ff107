package com.lorrilix.libraries.util.io;

/**
 * Unchecked variant of the {@link java.io.IOException IOException} class.
 * <p>
 * This class is a subclass of {@link java.lang.RuntimeException RuntimeException} (an
 * unchecked exception).
 *
 * @see java.io.IOException
 * @see java.lang.Exception
 * @see java.lang.RuntimeException
 * @see java.lang.Throwable
 */
public class IOException extends RuntimeException {

	/**
	 * Explicit value, so serialized instances stay compatible while the class shape does not
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an {@code IOException} that represents an error condition and which
	 * stores a message. The message is set to null.
	 */
	IOException() {
		// All constructors are package-private, so only classes in com.lorrilix.libraries.util.io
		// can create this exception.
		super();
	}

	/**
	 * Constructs an {@code IOException} that represents an error condition, which stores
	 * the cause of the error.
	 *
	 * @param cause
	 *          the cause of the exception
	 */
	IOException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a <code>IOException</code> that represents an error condition, and
	 * assigns the specified message. The cause is set to null.
	 *
	 * @param message
	 *          the detail message
	 */
	IOException(final String message) {
		super(message);
	}

	/**
	 * Constructs an {@code IOException} that represents an error condition, which stores
	 * a message and the cause of the error.
	 *
	 * @param message
	 *          the detail message
	 * @param cause
	 *          the cause of the exception
	 */
	IOException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an {@code IOException} that represents an error condition, which stores
	 * a message, an enableSuppression flag, a cause (possibly {@code null}), and a
	 * writableStackTrace flag.
	 *
	 * @param message
	 *          the detail message
	 * @param cause
	 *          the cause of the exception
	 * @param enableSuppression
	 *          a flag indicating whether to enable or disable suppression
	 * @param writableStackTrace
	 *          whether or not the stack trace should be writable
	 */
	IOException(final String message, final Throwable cause,
			final boolean enableSuppression, final boolean writableStackTrace) {
		// If enableSuppression is false, addSuppressed has no effect. If writableStackTrace is
		// false, no stack trace is recorded.
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
