package com.lorrilix.libraries.logging.handler;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This Class handles the pipe of a logger. As long as a target
 * logger is set, all messages will be forwarded to it.
 *
 */
public class PipeHandler extends Handler {

    /**
     * Set to null by close; from then on, publish drops every record.
     */
    private Logger target;

    public PipeHandler(Logger target) {

        this.target = target;
    }

    @Override
    public void publish(LogRecord rec) {
        synchronized (this) {
            if (target != null) {
                // The record is passed unchanged, and the target logger's own level, filter and
                // handlers then apply to it.
                target.log(rec);
            }
        }
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() throws SecurityException {
        synchronized (this) {
            flush();
            target = null;
        }
    }

}
