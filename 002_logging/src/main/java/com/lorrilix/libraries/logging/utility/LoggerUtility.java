package com.lorrilix.libraries.logging.utility;

import com.lorrilix.libraries.logging.LoggingException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The LoggerUtility contains general helper methods for the Logging mechanisms and constants naming the used {@link Level Levels}.
 */
public class LoggerUtility {
	
	/**
	 * Project names for the seven standard JUL levels, from most to least severe.
	 */
	public static final Level ERROR = Level.SEVERE;
	public static final Level WARNING = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level NOTE = Level.CONFIG;
	public static final Level DEBUG1 = Level.FINE;
	public static final Level DEBUG2 = Level.FINER;
	public static final Level JUNIT = Level.FINEST;
	
	/**
	 * Level compares and hashes by its int value, so a custom level whose value equals a key's
	 * (e.g. 1000) gets that key's name. serialVersionUID is present because the anonymous HashMap
	 * subclass is serializable.
	 */
	private static final Map<Level, String> LevelNames = new HashMap<Level, String>() {
		private static final long serialVersionUID = 7695676236807758556L;
	{
			put(Level.SEVERE, "Error");
			put(Level.WARNING, "Warning");
			put(Level.INFO, "Info");
			put(Level.CONFIG, "Note");
			put(Level.FINE, "Debug1");
			put(Level.FINER, "Debug2");
			put(Level.FINEST, "JUnit");
	}};

	/**
	 * First the Exception is logged to the passed {@link Logger} and after that a {@link RuntimeException} is created and thrown.
	 * The passed {@link Class} must extend {@link RuntimeException}.
	 * The passed {@link Logger} must be correctly initialized as there is no check done for that!<br/>
	 * If there is a problem creating the passed {@link Class} for the {@link RuntimeException}, the {@link LoggingException} will be used instead, and a
	 * warning message will be logged.
	 * @param logger The java.util.logging.Logger for the exception.
	 * @param message The information in addition to the exception.
	 * @param cause The throwable exception to log to the logger.
	 * @param targetException A {@link RuntimeException} class to be thrown with the same message or
	 * LoggingException if any issues are encountered while constructing the target class.
	 * 
	 * @throws RuntimeException Always thrown to notify that the exception has been logged to the log file first.
	 */
	public static void logAndRouteException(Logger logger, String message, Throwable cause, Class<? extends RuntimeException> targetException) {
		// The message goes out at ERROR, but reason and stack trace only at DEBUG1 (FINE). They
		// appear only when logger and handler let FINE through.
		logger.log(ERROR, message);
		logger.log(DEBUG1, "Reason:\n" + cause.getMessage());
		String trace = "";
		// Only the frames of the cause itself are listed; a nested cause's frames are not. Example
		// line: "pkg.Cls.run(Cls.java:12)".
		for (StackTraceElement stackTraceItem : cause.getStackTrace()) {
			trace += stackTraceItem.toString() + "\n";
		}
		logger.log(DEBUG1, "Stacktrace:\n" + trace);
		// Create the exception with the class loader of the target class, the original one is restored afterwards.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		RuntimeException exception;
		try {
			// The loader is swapped in while the exception is built. The finally block restores
			// the caller's loader on every path, including the throw.
			Thread.currentThread().setContextClassLoader(targetException.getClassLoader());
			// Requires a public constructor taking one String. getConstructor finds no non-public
			// one, and a missing one leads to the LoggingException below.
			Constructor<? extends RuntimeException> constructor = targetException.getConstructor(new Class[]{String.class});
			exception = constructor.newInstance(message);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | SecurityException
				| InvocationTargetException  | NoSuchMethodException e) {
			logger.warning("Problem creating the expected exception " + targetException.getName() + " using default LoggingException instead.");
			// The construction failure is kept as the cause. The original Throwable is only
			// logged, not chained.
			throw new LoggingException(message, e);
		} finally {
			Thread.currentThread().setContextClassLoader(classLoader);
		}
		// This method never returns normally.
		throw exception;
	}
	/**
	 * First the message is logged to the passed {@link Logger} and after that a {@link RuntimeException} is created and thrown.
	 * The passed {@link Class} must extend {@link RuntimeException}.
	 * The passed {@link Logger} must be correctly initialized as there is no check done for that!<br/>
	 * If there is a problem creating the passed {@link Class} for the {@link RuntimeException}, the {@link LoggingException} will be used instead, and a
	 * warning message will be logged.
	 * @param logger The java.util.logging.Logger for the exception.
	 * @param message The information for the exception.
	 * @param targetException A {@link RuntimeException} class to be thrown with the same message or
	 * LoggingException if any issues are encountered while constructing the target class.
	 * 
	 * @throws RuntimeException Always thrown to notify that the exception has been logged to the log file first.
	 */
	public static void logAndThrowException(Logger logger, String message, Class<? extends RuntimeException> targetException) {
		logger.log(ERROR, message);
		// Create the exception with the class loader of the target class, the original one is restored afterwards.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		RuntimeException exception;
		try {
			// Same loader swap as in logAndRouteException.
			Thread.currentThread().setContextClassLoader(targetException.getClassLoader());
			Constructor<? extends RuntimeException> constructor = targetException.getConstructor(new Class[]{String.class});
			exception = constructor.newInstance(message);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | SecurityException
				| InvocationTargetException  | NoSuchMethodException e) {
			logger.warning("Problem creating the expected exception " + targetException.getName() + " using default LoggingException instead.");
			throw new LoggingException(message, e);
		} finally {
			Thread.currentThread().setContextClassLoader(classLoader);
		}
		throw exception;
	}
	
	/**
	 * The message is logged as error to the passed {@link Logger}, followed by the reason and stack trace of the cause
	 * on debug level. No exception is thrown.
	 * 
	 * @param logger The java.util.logging.Logger for the exception.
	 * @param message The information in addition to the exception.
	 * @param cause The throwable exception to log to the logger.
	 */
	public static void logAndSkipException(Logger logger, String message, Throwable cause) {
		logger.log(ERROR, message);
		logger.log(DEBUG1, "Reason:\n" + cause.getMessage());
		String trace = "";
		for (StackTraceElement stackTraceItem : cause.getStackTrace()) {
			trace += stackTraceItem.toString() + "\n";
		}
		logger.log(DEBUG1, "Stacktrace:\n" + trace);
	}
	
	/**
	 * Get the name used for the formatting of the given {@link Level}.
	 * @param level The {@link Level} to get the name for.
	 * @return The name used for formatting.
	 */
	public static String getLevelName(Level level) {
		// Returns null for any level not in the map, e.g. Level.ALL, Level.OFF or a custom value.
		return LevelNames.get(level);
	}
	
	/**
	 * Checks if the given {@link LogRecord} is a standard message ({@link #ERROR}, {@link #WARNING}, {@link #INFO} or {@link #NOTE}) or a debug message.
	 * @param rec The {@link LogRecord} to check.
	 * @return true, if the {@link Level} is a standard level, otherwise false (debug).
	 */
	public static boolean isNotDebug(LogRecord rec) {
		// Only these four exact values count. Any other level, including a custom one between
		// CONFIG and INFO, is treated as debug.
		if(rec.getLevel().equals(Level.SEVERE) ||
			rec.getLevel().equals(Level.WARNING) ||
			rec.getLevel().equals(Level.INFO) ||
			rec.getLevel().equals(Level.CONFIG)) {
			return true;
		}
		return false;
	}
}
