package com.lorrilix.libraries.util.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pumps data from an input stream to an output stream.
 *
 */
public class Pump {
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private final byte[] buffer;

	/**
	 * Construct a pump to use with default sized buffer.
	 *
	 * @param inputStream
	 *          the source.
	 * @param outputStream
	 *          the destination.
	 */
	public Pump(final InputStream inputStream, final OutputStream outputStream) {
		// The default buffer is 8192 bytes.
		this(inputStream, outputStream, 8192);
	}

	/**
	 * Construct a Pump.
	 *
	 * @param inputStream
	 *          the source.
	 * @param outputStream
	 *          the destination.
	 * @param bufferSize
	 *          the size of the buffer used during pump.
	 */
	public Pump(final InputStream inputStream, final OutputStream outputStream,
			final int bufferSize) {
		super();

		this.inputStream = inputStream;
		this.outputStream = outputStream;
		// bufferSize must be greater than zero. A negative size fails here. A zero size makes
		// every read return 0, so pump() would never end.
		this.buffer = new byte[bufferSize];
	}

	/**
	 * The source input stream.
	 *
	 * @return the input stream.
	 */
	public InputStream getInputStream() {
		return this.inputStream;
	}

	/**
	 * The destination.
	 *
	 * @return the output stream.
	 */
	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	/**
	 * Pump the data from the input stream to the output stream.
	 *
	 * @exception java.io.IOException
	 *              if data cannot be read or written.
	 */
	public void pump() throws java.io.IOException {
		// Reads until -1 is returned. The streams are neither flushed nor closed, so the caller
		// still owns both. The shared buffer means only one pump() should run on an instance at a
		// time.
		int r = 0;
		while (r >= 0) {
			r = this.inputStream.read(this.buffer);
			if (r > 0) {
				this.outputStream.write(this.buffer, 0, r);
			}
		}
	}
}
