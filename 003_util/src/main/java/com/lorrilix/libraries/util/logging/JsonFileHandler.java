package com.lorrilix.libraries.util.logging;

import com.lorrilix.libraries.util.common.Key;
import com.lorrilix.libraries.util.common.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A {@link Handler} that writes formatted log records to 
 * log files, one {@link FileHandler} per log file name. 
 * <p>
 * The {@link JsonFileHandler} knows how to deal with log 
 * object transferred by {@link JsonLogRecord}s compact but 
 * also formatted. 
 * 
 *
 */
public class JsonFileHandler extends Handler {

	private String pattern;
	/**
	 * Both are passed to every FileHandler. A limit of 0 means no size limit, and count is the
	 * number of rotating files, at least 1.
	 */
	private int limit;
	private int count;
	private boolean append;
	/**
	 * Keyed by log file name. A FileHandler is created on the first record for that name and kept
	 * until close.
	 */
	private Map<Key, FileHandler> fileHandlers = new HashMap<>(); 

	/**
	 * Construct default <tt>JsonFileHandler</tt>.
	 */
	public JsonFileHandler() {
		configure();
	}

	/**
	 * Format and publish a <tt>LogRecord</tt>. Records that 
	 * carry no json are not published.
	 * 
	 * @param record description of the log event
	 */
	@Override
	public synchronized void publish(LogRecord record) {
		// Only JsonLogRecords or records with a json message are written. All other records are
		// dropped by this handler.
		if ( record instanceof JsonLogRecord || JsonLoggingReader.create().isJson(record.getMessage()) ) { 
			LoggingBean bean; 
			// A bean already on the record is reused. Otherwise it is parsed once and stored back
			// on a JsonLogRecord, so later handlers need not parse it again.
			if ( record instanceof JsonLogRecord && ((JsonLogRecord) record).isSetLoggingBean() ) {
				bean = ((JsonLogRecord) record).getLoggingBean();
			} else {
				bean = JsonLoggingReader.create().readAsBean(record);
				if ( record instanceof JsonLogRecord ) {
					((JsonLogRecord)record).setLoggingBean(bean);
				}
			}
			// Beans without a file name are not written.
			if ( shallLogInFile(bean) ) { 
				JsonLoggingFormater formatter = getFormater(bean);
				String logFileName = formatter.logFileName(bean);
				FileHandler fileHandler = fileHandlers.get(new Key(logFileName)); 
				if ( fileHandler == null ) {
					try {
						// The logging directory is created on demand before the first file in it
						// is opened.
						if ( Files.notExists(Paths.get(JsonLogging.INSTANCE().getLoggingPath())) ) {
							Files.createDirectories(Paths.get(JsonLogging.INSTANCE().getLoggingPath()));
						}
						// File is "<logging path>/<name>.log", e.g. name "audit" gives
						// ".../audit.log". Encoding, filter and level are copied once, so later
						// changes on this handler do not reach file handlers already created.
						fileHandler = new FileHandler(JsonLogging.INSTANCE().getLoggingPath() + "/" + logFileName + ".log", limit, count, append);
						fileHandler.setEncoding(getEncoding());
						fileHandler.setFilter(getFilter());
						fileHandler.setLevel(getLevel());
						fileHandler.setFormatter(formatter.createFormatter());
						fileHandlers.put(new Key(logFileName), fileHandler); 						
					}
					catch (SecurityException | IOException e) {
						// The failure is rethrown unchecked, so it reaches the logging call
						// instead of being swallowed.
						System.err.println(e.getMessage());
						throw new JsonLoggingException("Error during FileHandler initialisation !", e);
					}
				}
				// The new JsonLogRecord carries the bean, so the formatter sees its message and
				// arguments.
				fileHandler.publish(new JsonLogRecord(bean, record));
			}
		}
	}

	/**
	 * The first accepting formatter that is not a SimpleJsonLoggingFormater ends the search.
	 * Failing that, the last accepting simple formatter is used.
	 */
	public JsonLoggingFormater getFormater(LoggingBean bean) {

		JsonLoggingFormater result = null; 
		for ( JsonLoggingFormater formatter : JsonLogging.INSTANCE().getFormaters() ) {
			if ( ! formatter.accept(bean) ) {
				continue; 
			}
			result = formatter; 
			if ( ! (formatter instanceof SimpleJsonLoggingFormater) ) {
				break; 
			}
		}
		if ( result == null ) {
			result = new SimpleJsonLoggingFormater(); 
			// null if the default formatter does not accept the bean either
			result = result.accept(bean) ? result : null;
		}
		return result;
	}
	
	/**
	 * Flush any buffered messages.
	 */
	@Override
	public synchronized void flush() {
		for ( Handler h : fileHandlers.values() ) {
			h.flush();
		}
	}

	/**
	 * Close open file for each FileHandler.
	 * 
	 * @throws SecurityException if a security manager exists and if the caller does not have 
	 *                           <tt>LoggingPermission("control")</tt>.
	 */
	@Override
	public synchronized void close() throws SecurityException {
		for ( Handler h : fileHandlers.values() ) {
			h.close();
		}
		// After clearing, the next record for a file name opens a new FileHandler.
		fileHandlers.clear();
	}
	
	protected boolean shallLogInFile(LoggingBean bean) {
		return ! StringUtil.isEmpty(bean.getFileName()); 
	}

	/**
	 * Reads the configuration of this handler from the 
	 * <tt>LogManager</tt> properties or uses their default values.
	 */
	private void configure() {
		// Property keys start with the runtime class name, so a subclass reads its own keys.
		String cname = getClass().getName();
		pattern = getStringProperty(cname + ".pattern", "%h/java%u.log");
		limit = getIntProperty(cname + ".limit", 0);
		// A negative limit is treated as 0, and a count below 1 as 1.
		if (limit < 0) {
			limit = 0;
		}
		count = getIntProperty(cname + ".count", 1);
		if (count <= 0) {
			count = 1;
		}
		append = getBooleanProperty(cname + ".append", false);
		setLevel(getLevelProperty(cname + ".level", Level.ALL));
		setFilter(getFilterProperty(cname + ".filter", null));
		setFormatter(getFormatterProperty(cname + ".formatter", new SimpleFormatter()));
		try {
			// An unsupported encoding falls back to null, the platform default.
			setEncoding(getStringProperty(cname +".encoding", null));
		} catch (Exception ex) {
			try {
				setEncoding(null);
			} catch (Exception ex2) {
				// doing a setEncoding with null should always work.
			}
		}
	}


	protected Formatter getFormatterProperty(String name, Formatter defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String val = manager.getProperty(name);
		try {
			if (val != null) {
				// The class comes from the system class loader and needs an accessible no-argument
				// constructor.
				Class<?> clz = ClassLoader.getSystemClassLoader().loadClass(val);
				return (Formatter) clz.newInstance();
			}
		} catch (Exception ex) {
			// We got one of a variety of exceptions in creating the
			// class or creating an instance.
			// Drop through.
		}
		// Property not defined or not usable. Return the defaultValue.
		return defaultValue;
	}

	// Private method to get Filter property.
	// We return an instance of the class named by the "name" 
	// property. If the property is not defined or has problems
	// we return the defaultValue.
	private Filter getFilterProperty(String name, Filter defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String val = manager.getProperty(name);
		try {
			if (val != null) {
				Class<?> clz = ClassLoader.getSystemClassLoader().loadClass(val);
				return (Filter) clz.newInstance();
			}
		} catch (Exception ex) {
			// We got one of a variety of exceptions in creating the
			// class or creating an instance.
			// Drop through.
		}
		// Property not defined or not usable. Return the defaultValue.
		return defaultValue;
	}


	private Level getLevelProperty(String name, Level defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String result = manager.getProperty(name); 
		Level level = defaultValue; 
		if ( result != null ) {
			// Level.parse accepts names like "INFO" or numbers. Other text throws
			// IllegalArgumentException out of the constructor.
			level = Level.parse(result);
		}
		return level;
	}

	private boolean getBooleanProperty(String name, boolean defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String result = manager.getProperty(name); 
		boolean bResult = defaultValue; 
		if ( result != null ) {
			// Any value other than "true", ignoring case, gives false.
			bResult = Boolean.parseBoolean(result);
		}
		return bResult;
	}

	private int getIntProperty(String name, int defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String result = manager.getProperty(name); 
		int iResult = defaultValue; 
		if ( result != null ) {
			// A non-numeric value throws NumberFormatException out of the constructor.
			iResult = Integer.parseInt(result);
		}
		return iResult;
	}

	private String getStringProperty(String name, String defaultValue) {
		LogManager manager = LogManager.getLogManager();
		String result = manager.getProperty(name); 
		if ( result == null ) result = defaultValue; 
		return result;
	}
}
