package com.lorrilix.libraries.logging.utility;

import com.lorrilix.libraries.logging.LoggingException;
import com.lorrilix.libraries.logging.filter.StandardThreadFilter;
import com.lorrilix.libraries.logging.formatter.HtmlFormatter;
import com.lorrilix.libraries.logging.handler.ValidationLoggingHandler;
import com.lorrilix.libraries.logging.html.HtmlReportFormatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Create a Html Report for the {@link Logger} or write a Debug Html Log.
 * To create a well-formated file the {@link FileHandler} used here will be removed and the file closed when {@link #closeLogger(Logger)} is called.
 * All {@link Handler Handlers} on the {@link Logger} are removed and closed.
 */
public class HtmlReportUtility extends LoggerUtility {

	/**
	 * Create a Html <b>REPORT</b> for the {@link Logger}.
	 */
	public static FileHandler addReportHandler(Logger targetLogger, File logFile, ValidationLoggingHandler validationLoggingHandler) {
		return setup(targetLogger, logFile, Level.FINEST, validationLoggingHandler, true);
	}
	
	/**
	 * Create a Html <b>REPORT</b> for the {@link Logger}.
	 */
	public static FileHandler addReportHandler(Logger targetLogger, File logFile) {
		return setup(targetLogger, logFile, Level.FINEST, null, true);
	}
	
	/**
	 * Create Html <b>Debug</b> logs for the {@link Logger}.
	 */
	public static FileHandler addDebugHandler(Logger targetLogger, File logFile, ValidationLoggingHandler validationLoggingHandler) {
		return setup(targetLogger, logFile, Level.FINEST, validationLoggingHandler, false);
	}
	
	/**
	 * Create Html <b>Debug</b> logs for the {@link Logger}.
	 */
	public static FileHandler addDebugHandler(Logger targetLogger, File logFile) {
		return setup(targetLogger, logFile, Level.FINEST, null, false);
	}
	
	/**
	 * Setup the {@link Logger} to use the given level and write the information to the log file using HTML formatting.<br/>
	 * Creates a {@link FileHandler} for the {@link Logger}.
	 * The {@link StandardThreadFilter} and either {@link HtmlReportFormatter} or {@link HtmlFormatter} are used for the {@link FileHandler}.
	 * @param targetLogger The {@link Logger}.
	 * @param logFile The Log-{@link File}.
	 * @param messageLevel The {@link Level} to use.
	 * @param validationLoggingHandler Optional handler the created {@link FileHandler} is registered at, may be null.
	 * @param isReport true, to write a report, otherwise a debug log.
	 */
	protected static FileHandler setup(Logger targetLogger, File logFile, Level messageLevel, ValidationLoggingHandler validationLoggingHandler, boolean isReport) {
		// Sets the logger itself to the given level; with FINEST, no record is dropped before
		// reaching the handlers.
		targetLogger.setLevel(messageLevel);
		
		try {
			// FileHandler does not create missing directories. A failure here is only printed.
			Files.createDirectories(logFile.getAbsoluteFile().getParentFile().toPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FileHandler fileHTML = null;
		try {
			// The path is taken as a FileHandler pattern, so "%t", "%h", "%g" and "%u" in it are
			// expanded. With default settings an existing file is overwritten and a ".lck" file
			// sits beside it until close.
			fileHTML = new FileHandler(logFile.getAbsolutePath());
			if (validationLoggingHandler != null) {
				validationLoggingHandler.addRemoveHandler(fileHTML);
			}
		} catch (IOException e) {
			throw new LoggingException("Cannot open the log file " + logFile, e);
		}
		
		Formatter formatterHTML = null;
		if (isReport) {
			formatterHTML = new HtmlReportFormatter(targetLogger, " Report: "+logFile.getName());
		} else {
			formatterHTML = new HtmlFormatter();
		}
		
		if (formatterHTML != null) {
			fileHTML.setFormatter(formatterHTML);
		}
		// Formatter and filter are set before the handler is attached, so no record is written
		// without them.
		fileHTML.setFilter(new StandardThreadFilter());
		targetLogger.addHandler(fileHTML);
		return fileHTML;
	}
	
	/**
	 * Converts the given ASCII-Text into HTML.<br/>
	 * Escapes special characters: ({@code &, <, >, ", ', \}).
	 * @param text The text to convert.
	 * @param keepLineBreak true, if the line breaks should be kept, otherwise they are replaced by a string break ({@code <br>}).
	 * @return The HTML-compatible String.
	 */
	public static String getHtmlFromAscii(String text, boolean keepLineBreak) {
		// Escape first the special signs
		String result = text.replace("&", "&amp;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		result = result.replace("\"", "&quot;");
		result = result.replace("'", "&#39;");
		result = result.replace("\\", "&#92;");
		
		// Any umlauts are also problematic
		StringBuilder out = new StringBuilder();
	    for (int i = 0; i < result.length(); i++) {
	        int c = result.codePointAt(i);
	        // Every code point above 127 becomes a decimal reference, e.g. 'ä' gives "&#228;", so the
	        // output is plain ASCII.
	        if (c > 127) {
	            out.append("&#");
	            out.append(c);
	            out.append(';');
	            i += Character.charCount(c) - 1;
	        } else {
	            out.append((char) c);
	        }
	    }
	    result = out.toString();
	    
		if (!keepLineBreak) {
			// Runs after escaping so the inserted "<br>" stays markup. A "\r" before the "\n" is
			// kept.
			result = result.replace("\n", "<br>");
		}
		
		return result;
	}
	
	/**
	 * Remove all {@link Handler Handlers} from the {@link Logger}.
	 * @param logger The {@link Logger} to close/remove the handlers for.
	 */
	public static void closeLogger(Logger logger) {
		for (Handler h : logger.getHandlers().clone()) {
			if (h != null) {
				// Closing writes the formatter's tail and releases the file, which completes the
				// HTML. Iterating a copy keeps removal from disturbing the loop.
				h.close();
				logger.removeHandler(h);
			}
		}
	}
	
	/**
	 * Remove the specific {@link FileHandler} from the {@link Logger}.
	 * @param logger The {@link Logger} to close/remove the {@link Handler} for.
	 * @param fileHandler The {@link FileHandler} to close/remove.
	 */
	public static void closeLogger(Logger logger, FileHandler fileHandler) {
		for (Handler h : logger.getHandlers().clone()) {
			// Handler does not override equals, so only the same instance matches. A null or
			// foreign handler removes nothing.
			if (h.equals(fileHandler)) {
				h.close();
				logger.removeHandler(h);
			}
		}
	}
}
