package com.lorrilix.libraries.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Utility class for buffering bytes in memory. The class automatically grows the buffer
 * suitably for the amount of data written. It simplifies retrieving the byte array,
 * converting it to a string, or creating an input stream.
 * <p>
 * This class differs from the {@link ByteArrayOutputStream} in these ways:
 * <ul>
 * <li>
 * The default buffer size is {@link #DEFAULT_SIZE}.
 * </li>
 * <li>
 * The internal buffer is accessible rather than providing a restricted copy of it.
 * </li>
 * <li>
 * You can call a {@link #createInitializedBuffer(byte[])} factory method to create a new
 * buffer, providing an initial byte array.
 * </li>
 * <li>
 * {@link #reset()} sets the internal buffer to a new empty array instead of resizing the
 * old one.
 * </li>
 * </ul>
 */
public class Buffer extends ByteArrayOutputStream {

	/**
	 * The default size of the buffer.
	 */
	public static final int DEFAULT_SIZE = 1024;

	/**
	 * Factory method to create a new buffer containing the provided data. This method is
	 * intended to be used for performance optimization in cases when the data is already
	 * known when the buffer is build. This way unnecessary array copying is avoided when
	 * creating the buffer.
	 *
	 * @param data
	 *          the data to set into the new buffer.
	 * @return a new buffer containing the provided data.
	 */
	public static Buffer createInitializedBuffer(final byte[] data) {
		return new Buffer(data);
	}

	/**
	 * Private constructor that wraps the provided byte array.
	 *
	 * @param buf
	 *          the data to set into the new buffer.
	 */
	private Buffer(final byte[] buf) {
		super();

		// The array is wrapped without copying. Changes made later by the caller to data show up
		// in the buffer, and the reverse is also true.
		this.buf = buf;
		// The whole array counts as content. A later write appends after it and grows the array.
		this.count = buf.length;
	}

	/**
	 * Default constructor (empty buffer of specified size).
	 * <p>
	 * Instances of this class automatically grow to fit the size of the data being
	 * written, but changing the initial size can be used for performance optimizations
	 * (fewer fits fewer allocations).
	 * </p>
	 *
	 * @see #DEFAULT_SIZE
	 */
	public Buffer() {
		this(DEFAULT_SIZE);
	}

	/**
	 * Create a new buffer from <code>content</code>.
	 *
	 * @param content
	 *          the string representation of stream content.
	 * @param charset
	 *          the name of supported JVM encoding.
	 * @exception UnsupportedEncodingException
	 *              if the named encoding is not supported.
	 */
	public Buffer(final String content, final String charset)
			throws UnsupportedEncodingException {
		this(content.getBytes(charset));
	}

	/**
	 * Create a new buffer from <code>content</code> using default encoding.
	 *
	 * @param content
	 *          the string representation of stream content.
	 */
	public Buffer(final String content) {
		// Uses the platform default charset.
		this(content.getBytes());
	}

	/**
	 * Create a new buffer with specified <code>size</code>.
	 *
	 * @param size
	 *          the initial buffer size.
	 * @see #DEFAULT_SIZE
	 */
	public Buffer(final int size) {
		super(size);
	}

	/**
	 * Returns the contents (over-sized) of the internal buffer.
	 *
	 * @return the contents (over-sized) of the buffer.
	 */
	public byte[] getContent() {
		// Only the first size() bytes are valid. After a write that grows the buffer, an array
		// returned earlier is no longer the one being written to.
		return this.buf;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.ByteArrayOutputStream#reset()
	 */
	@Override
	public final synchronized void reset() {
		// A new empty array replaces the old one, so arrays handed out earlier by getContent keep
		// their bytes. The next write grows the buffer from zero length.
		this.buf = new byte[0];
		this.count = 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.io.ByteArrayOutputStream#close()
	 */
	@Override
	public final void close() throws java.io.IOException {
		// Closing a ByteArrayOutputStream has no effect, so the buffer can still be read and
		// written afterwards.
		super.close();
	}

	/**
	 * Gets an input stream that knows how many bytes and from which buffer to read.
	 *
	 * @return a new input stream with content from the buffer.
	 */
	public InputStream getInputStream() {
		// Shares the backing array and reads only the size() bytes present at the time of this
		// call.
		return new ByteArrayInputStream(getContent(), 0, size());
	}
}
