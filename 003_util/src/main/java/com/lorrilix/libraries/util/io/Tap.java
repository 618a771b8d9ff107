package com.lorrilix.libraries.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link Tap} is a wrapper to a pair of pipe streams (in-memory).<br>
 * One of the pipe stream is given to the producer of the content (i.e. job that writes the data),
 * and the other stream is given to the consumer (i.e. reader). The consumer can just read the data from the 
 * stream returned by method {@link #open()} as usual.
 */
public abstract class Tap {
    
    private static AtomicInteger instanceCounter = new AtomicInteger();

    private PipedInputStream pipedInputStream;
    private volatile Throwable writeError;
    
    private static class PipedOutputStreamWithClosedFlag extends PipedOutputStream {
        boolean closed = false;
        
        @Override
        public void close() throws IOException {
            super.close();
            closed = true;
        }
    }
    
    /**
     * Each call creates a new pipe and starts a new writer thread. The returned stream replaces
     * any earlier one held by this tap, so close() only reaches the latest one.
     */
    public synchronized InputStream open() throws IOException {
        final PipedOutputStreamWithClosedFlag pipedOutputStream = new PipedOutputStreamWithClosedFlag();
        // The stream holds this tap, so the finalizer cannot close it while the caller still reads.
        pipedInputStream = new PipedInputStream(pipedOutputStream) {
            private final Tap tap = Tap.this;
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    writeBytes();
                } catch (Throwable t) {
                    // The error is stored before handleError runs. The reader's stream just ends,
                    // so check getWriteError() after reading.
                    writeError = t;
                    handleError(t);
                }
            }
            
            // The pipe is flushed and closed even when write() throws, so the reader always
            // reaches end of stream. This step is skipped if write() already closed it.
            public void writeBytes() throws Throwable {
                try {
                    Tap.this.write(pipedOutputStream);
                } finally {
                    if (!pipedOutputStream.closed) {
                        pipedOutputStream.flush();
                        pipedOutputStream.close();
                    }
                }
            }
        };
        // Thread numbers are shared by all taps, giving names such as "Tap-1", "Tap-2".
        thread.setName(Tap.class.getSimpleName() + "-" + instanceCounter.incrementAndGet());
        thread.start();
        return pipedInputStream;
    }
    
    /**
     * Null unless the writer thread failed.
     */
    public Throwable getWriteError() {
        return writeError;
    }
    
    /**
     * Does nothing before open() or on a second call.
     */
    public void close() throws IOException {
        if (!(pipedInputStream == null)) {
            pipedInputStream.close();
            pipedInputStream = null;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        close();
    }

    /**
     * This method is called to write data on the {@link OutputStream} after calling {@link #open()}.
     * The stream is flushed and closed afterwards.
     * @param os the output stream
     * @throws Exception
     */
    public abstract void write(OutputStream os) throws Exception;

    /**
     * Runs on the writer thread; override to report errors differently.
     */
    public void handleError(Throwable t) {
        t.printStackTrace();
    }
    
}
