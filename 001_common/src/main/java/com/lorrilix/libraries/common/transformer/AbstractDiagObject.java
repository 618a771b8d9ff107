/*
 * Base class giving subclasses levelled logging helpers that send each message to the
 * java.util.logging Logger the subclass returns from getLogger. If both getLogger and getLog
 * return null, the message goes to standard output instead. The varargs overloads first run the
 * message through MessageFormat and return the text that was logged, so callers can reuse it, for
 * example in an exception. Subclasses decide which logger is used, and they may return a different
 * one on each call.
 */
package com.lorrilix.libraries.common.transformer;

import java.text.MessageFormat;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractDiagObject {

	/**
	 * Each instance has one filter, which drops any message whose text was logged before through
	 * it.
	 */
	private final Filter myLogFilter = new DuplicateMessageFilter();

	protected AbstractDiagObject() {
		super();
	}

	protected abstract Logger getLogger();

	protected abstract ILog getLog();

	protected abstract String getPluginID();

	/**
	 * SEVERE maps to ERROR and WARNING to WARNING; every other level, null included, maps to INFO.
	 */
	private int levelToStatus(Level level) {
		int status = -1;
		if (Level.SEVERE.equals(level))
			status = IStatus.ERROR;
		else if (Level.WARNING.equals(level))
			status = IStatus.WARNING;
		else
			status = IStatus.INFO;
		return status;
	}

	private void logLogger(Level level, String message) {
		if (getLogger() != null) {
			// The filter is installed only when the logger has none, so an existing filter is left
			// alone. Once installed, it also screens records from the throwable overload, because
			// a Logger applies its filter to every record.
			if (getLogger().getFilter() == null)
				getLogger().setFilter(myLogFilter);
			getLogger().log(level, message);
		}
	}

	@Deprecated
	private void logLog(Level level, String message) {
		// intentionally does nothing
	}

	private void logLogger(Level level, String message, Throwable t) {
		if (getLogger() != null)
			getLogger().log(level, message, t);
	}

	@Deprecated
	private void logLog(Level level, String message, Throwable t) {
		// intentionally does nothing
	}

	protected void log(Level level, String message, Throwable t) {
		logLogger(level, message, t);
		logLog(level, message, t);
		// On this fallback path the throwable must be non-null, because its message is printed.
		if (getLogger() == null && getLog() == null) {
			System.out.println(level.getName() + " : " + message + " : " + t.getMessage());
		}
	}

	protected void log(Level level, String message) {
		logLogger(level, message);
		logLog(level, message);
		if (getLogger() == null && getLog() == null) {
			System.out.println(level.getName() + " : " + message);
		}
	}

	protected String log(Level level, String message, Object... args) {
		// A null args array skips formatting, so the text is logged as given. An empty array still
		// goes through MessageFormat, so braces and single quotes in the text are interpreted.
		if (args == null) {
			log(level, message);
			return message;
		}
		// For example, "Read {0} of {1}" with args 3 and 10 becomes "Read 3 of 10", and that
		// string is both logged and returned.
		String _message = MessageFormat.format(message, args);
		log(level, _message);
		return _message;
	}

	/**
	 * The throwable comes before the message so that this overload stays distinct from log(Level,
	 * String, Object...), where a throwable would be taken as just one more format argument.
	 */
	protected String log(Level level, Throwable t, String message, Object... args) {
		if (args == null) {
			log(level, message, t);
			return message;
		}
		String _message = MessageFormat.format(message, args);
		log(level, _message, t);
		return _message;
	}

	protected void logInfo(final String message) {
		log(Level.INFO, message);
	}
	
	protected void logInfo(final String message,Object... args) {
		log(Level.INFO, message, args);
	}

	protected void logError(String message) {
		log(Level.SEVERE, message);
	}

	protected void logError(String message, Object... args) {
		log(Level.SEVERE, message, args);
	}

	protected void logWarning(String message) {
		log(Level.WARNING, message);
	}

	protected void logWarning(String message, Object... args) {
		log(Level.WARNING, message, args);
	}

	/**
	 * With exactly these argument types, Java picks the non-varargs log(Level, String, Throwable),
	 * so no formatting happens.
	 */
	protected void logError(Throwable t, String message) {
		log(Level.SEVERE, message, t);
	}

	protected void logError(Throwable t, String message, Object... args) {
		log(Level.SEVERE, t, message, args);
	}

	protected void logWarning(Throwable t, String message) {
		log(Level.WARNING, message, t);
	}

	protected void logWarning(Throwable t, String message, Object... args) {
		log(Level.WARNING, t, message, args);
	}
}
