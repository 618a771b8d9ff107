package com.lorrilix.libraries.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 
 * LoggerPipe is a Handler for the Java-Util-Logging API, which can be used to
 * forward all received log messages to a Java-Util-Logger.
 * 
 * This Handler is useful to modify a LogRecord before pass it to the target
 * Logger. The use case are the JsonLogging libs.
 * 
 * @deprecated use {@link JsonHandlerDelegate}
 */
@Deprecated
public class LoggerPipe extends Handler {

	/** The target Logger, to which all log messages will be forwarded */
	private Logger target;

	/**
	 * 
	 * Constructs a new LoggerPipe for the specified Logger.
	 * 
	 * @param target
	 *            the target Logger
	 */
	public LoggerPipe(Logger target) {

		this.target = target;
	}

	/**
	 * 
	 * The outgoing LogRecord is forwarded to the target Logger.
	 * 
	 */
	@Override
	public void publish(LogRecord record) {

		// Locked together with close(), so a record is never forwarded while the target is being
		// cleared. After close, records are dropped.
		synchronized (this) {
			if (target != null) {
				target.log(record);
			}
		}
	}

	/**
	 * 
	 * Releases the target logger.
	 * 
	 */
	@Override
	public void close() throws SecurityException {

		synchronized (this) {
			flush();
			target = null;
		}
	}

	/**
	 * 
	 * Does nothing.
	 * 
	 */
	@Override
	public void flush() {
		// Nothing to do here
	}
}
