/*
 * Tests the byte buffer, pump and tap helpers of this package. The first test copies UTF-8 text
 * from one Buffer into another through a Pump, then appends to a Buffer built around an existing
 * array. It then reads back, through the stream returned by open, what a Tap's write method
 * produced. The second test makes a Tap writer fail partway and checks three things: the reader
 * still gets the bytes written so far, handleError runs, and getWriteError returns the thrown
 * instance.
 */
package com.lorrilix.libraries.util.io;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StreamsTest {

	@Test
	void u38_bufferPumpAndTap() throws Exception {
		// The é takes two bytes in UTF-8, so the text only matches after decoding if multi-byte
		// characters come through the pump intact.
		String text = "h\u00e9llo pump, ".repeat(20);
		Buffer source = new Buffer(text, "UTF-8");
		Buffer target = new Buffer(4);
		new Pump(source.getInputStream(), target, 3).pump();
		assertEquals(text, target.toString("UTF-8"));

		byte[] data = { 1, 2 };
		// Writing 3 after creating the buffer from {1, 2} yields {1, 2, 3}, so writes go after the
		// initial contents rather than over them.
		Buffer wrapped = Buffer.createInitializedBuffer(data);
		wrapped.write(3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, wrapped.toByteArray());

		Tap tap = new Tap() {
			@Override
			public void write(OutputStream os) throws Exception {
				os.write(text.getBytes(UTF_8));
			}
		};
		// The stream from open yields exactly the bytes the anonymous write method sent to its
		// OutputStream; try-with-resources closes it afterwards.
		try (InputStream in = tap.open()) {
			assertEquals(text, new String(in.readAllBytes(), UTF_8));
		}
		// A writer that returns normally leaves no recorded error.
		assertNull(tap.getWriteError());

		// A tap that writes nothing may be collected once its writer is done; the caller's stream
		// must still end normally.
		InputStream kept = new Tap() {
			@Override
			public void write(OutputStream os) {
			}
		}.open();
		// Thirty rounds of collection and a 20 ms pause, about 600 ms in all, give the collector
		// repeated chances to reclaim the unreferenced Tap before the read.
		for (int i = 0; i < 30; i++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(20);
		}
		// -1 is end of stream, so the read neither blocks nor fails after the Tap may be gone.
		assertEquals(-1, kept.read());
	}

	@Test
	void tapWriterErrorEndsTheStreamAndIsKept() throws Exception {
		// The latch lets the test wait up to ten seconds for handleError instead of assuming it
		// has run by the time the reader sees end of stream.
		CountDownLatch handled = new CountDownLatch(1);
		IllegalStateException failure = new IllegalStateException("writer failed");
		Tap tap = new Tap() {
			@Override
			public void write(OutputStream os) throws Exception {
				os.write("part".getBytes(UTF_8));
				throw failure;
			}

			@Override
			public void handleError(Throwable t) {
				handled.countDown();
			}
		};
		// The four bytes written before the throw still reach the reader, and the stream then ends
		// instead of failing.
		assertEquals("part", new String(tap.open().readAllBytes(), UTF_8));
		assertTrue(handled.await(10, TimeUnit.SECONDS));
		// The very instance thrown by write is kept, not a wrapper around it.
		assertSame(failure, tap.getWriteError());
		tap.close();
	}
}
