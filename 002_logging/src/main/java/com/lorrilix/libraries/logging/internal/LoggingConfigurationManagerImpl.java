/*
 * Applies a Properties set to java.util.logging in a fixed order: ensure the workspace directory
 * exists, replace "%w" in every value with the workspace path, create the handlers listed under
 * "extraHandlers" and attach them to the root logger, then walk every key ending in ".level" or
 * ".formatter". A level key sets the level of the logger with that exact name and of every
 * attached handler whose class has that name; a formatter key replaces the formatter of such
 * handlers. Handler classes created as extra handlers are remembered in extraHandlers so the later
 * key walk leaves their level and formatter alone. Any exception stops the remaining steps and is
 * logged as SEVERE instead of being thrown.
 */
package com.lorrilix.libraries.logging.internal;

import com.lorrilix.libraries.logging.LoggerPropertiesUtil;
import com.lorrilix.libraries.logging.LoggingConfigurationManager;
import com.lorrilix.libraries.logging.formatter.CustomFormatter;
import com.lorrilix.libraries.logging.handler.FileHandler;
import com.lorrilix.libraries.logging.handler.HtmlFileHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class LoggingConfigurationManagerImpl implements LoggingConfigurationManager {
	private static final String DOT_FORMATTER = ".formatter";
	private static final String DOT_LEVEL = ".level";
	private static final String WORKSPACE_WILDCARD = "%w";

	private static final String OPTION_LOGGING_PROPERTIES = "-loggingProperties";

	private final Set<Class<?>> extraHandlers = new HashSet<Class<?>>();

	@Override
	public void initLoggerClasses(Properties loggingConfiguration) {
		try {
			// The set is rebuilt on every call, so only handler classes created by this call are
			// protected from the key walk.
			this.extraHandlers.clear();

			final Properties properties = loggingConfiguration;
			final File workspace = Platform.getLocation().toFile();

			doWorkaroundForJUnit(workspace);
			// The caller's Properties object is changed in place, e.g. "%w/logs/app.log" with
			// workspace "/ws" becomes "/ws/logs/app.log".
			expandWorkspacePath(properties, workspace);

			final Set<String> extraHandlerNames = getExtraHandlers(properties);
			// Extra handlers are created before applyConfiguration so their classes are already
			// recorded when setLevel and setFormatter test for them.
			addExtraHandlers(properties, extraHandlerNames);

			applyConfiguration(properties);

			Logger.getLogger(Activator.PLUGIN_ID).finest("FINEST");
		} catch (Exception e) {
			Logger.getLogger(Activator.PLUGIN_ID).log(Level.SEVERE, e.getMessage(), e);
		}
	}

	// Creates the workspace directory if it does not exist yet.
	private void doWorkaroundForJUnit(final File workspace) throws IOException {
		if (!workspace.exists() && !workspace.mkdirs()) {
			throw new IOException("Cannot create directory " + workspace.toString());
		}
	}

	private void expandWorkspacePath(Properties properties, final File workspace) {
		for (Object object : properties.keySet()) {
			final String key = object.toString();
			String value = properties.getProperty(key);

			if (value != null && value.contains(WORKSPACE_WILDCARD)) {
				value = value.replace(WORKSPACE_WILDCARD, workspace.toString());
				properties.put(key, value);
			}
		}
	}

	// eg. extraHandlers=com.lorrilix.libraries.logging.handler.FileHandler
	private Set<String> getExtraHandlers(Properties properties) {
		final Set<String> extraHandlerNames = new HashSet<String>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			final String key = entry.getKey().toString();
			final String value = entry.getValue().toString();
			if (value != null) {
				if (key.equals("extraHandlers")) {
					// "a, b ,a" yields {"a", "b"}: names are trimmed, duplicates collapse, and the
					// HashSet attaches the handlers in no fixed order.
					for (String handler : value.split(",")) {
						extraHandlerNames.add(handler.trim());
					}
				}
			}
		}
		return extraHandlerNames;
	}

	private void addExtraHandlers(Properties properties, Set<String> extraHandlerNames)
			throws SecurityException, IOException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// The logger named "" is the root logger, so every extra handler receives records from all
		// loggers that propagate to it.
		final Logger logger = LogManager.getLogManager().getLogger("");

		for (String extraHandlerName : extraHandlerNames) {
			final Handler handler;

			final LoggerPropertiesUtil propertyUtil;

			if (FileHandler.class.getName().equals(extraHandlerName)) {
				propertyUtil = new LoggerPropertiesUtil(FileHandler.class, properties);

				final String pattern = propertyUtil.getStringProperty(".pattern", "%h/java%u.log");
				// A negative limit is clamped to 0 and a count of zero or less to 1, with the
				// pattern defaulting to "%h/java%u.log" and append to false.
				int limit = propertyUtil.getIntProperty(".limit", 0);
				if (limit < 0) {
					limit = 0;
				}
				int count = propertyUtil.getIntProperty(".count", 1);
				if (count <= 0) {
					count = 1;
				}
				final boolean append = propertyUtil.getBooleanProperty(".append", false);

				handler = new FileHandler(properties, pattern, limit, count, append);
			} else if (HtmlFileHandler.class.getName().equals(extraHandlerName)) {
				propertyUtil = new LoggerPropertiesUtil(HtmlFileHandler.class, properties);

				final String pattern = propertyUtil.getStringProperty(".pattern", "%h/sdf");
				final boolean append = propertyUtil.getBooleanProperty(".append", false);

				handler = new HtmlFileHandler(properties, pattern, append);
			} else {
				// Any other name is loaded through the context class loader and built with its
				// no-argument constructor; a class that is not a Handler throws here and aborts
				// the remaining setup.
				final Class<?> extraHandlerClass = Thread.currentThread().getContextClassLoader().loadClass(extraHandlerName);

				propertyUtil = new LoggerPropertiesUtil(extraHandlerClass, properties);
				handler = (Handler) extraHandlerClass.newInstance();
			}

			// Level and formatter fall back to the values the handler already has when the
			// property is absent.
			final java.util.logging.Level level = propertyUtil.getLevelProperty(".level", handler.getLevel());
			handler.setLevel(level);
			final Formatter formatter = propertyUtil.getFormatterProperty(".formatter", handler.getFormatter());
			handler.setFormatter(formatter);

			this.extraHandlers.add(handler.getClass());

			logger.addHandler(handler);
		}
	}

	private void applyConfiguration(Properties properties)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			final String key = entry.getKey().toString().trim();
			final String value = entry.getValue().toString().trim();
			if (value != null) {
				// "foo.level" targets logger "foo" and handlers of class "foo"; a bare ".level"
				// key gives the name "", which is the root logger.
				if (key.endsWith(DOT_LEVEL)) {
					final int pos = key.length() - DOT_LEVEL.length();
					final String name = key.substring(0, pos);
					final Level level = getLevel(value);
					if (level != null) {
						setLevel(name, level);
					}
				} else if (key.endsWith(DOT_FORMATTER)) {
					final int pos = key.length() - DOT_FORMATTER.length();
					final String name = key.substring(0, pos);

					setFormatter(properties, name, value);
				}
			}
		}
	}

	private Level getLevel(String value) {
		Level result = null;
		if (value != null) {
			try {
				// Level.parse accepts names such as "FINE" and integers such as "500"; anything it
				// rejects gives null, and the key is then ignored.
				result = java.util.logging.Level.parse(value.trim());
			} catch (Exception e) {
				// If the property is not defined or badly
				// formatted then simply ignore this definition
				result = null;
			}
		}
		return result;
	}

	private void setLevel(String name, Level level) {
		// Only loggers already registered with the LogManager are changed; no logger is created
		// for an unmatched name.
		final Logger logger = getLoggerByName(name);
		if (logger != null) {
			logger.setLevel(level);
		}
		for (Handler handler : getHandlersByClassName(name)) {
			// Handlers added as extra handlers keep their own level.
			if (handler != null && !this.extraHandlers.contains(handler.getClass())) {
				handler.setLevel(level);
			}
		}
	}

	private Logger getLoggerByName(String name) {
		Logger result = null;
		for (String loggerName : getLoggerNames()) {
			if (loggerName.equals(name)) {
				result = Logger.getLogger(loggerName);
				break;
			}
		}
		return result;
	}

	private List<Handler> getHandlersByClassName(String className) {
		final List<Handler> results = new ArrayList<Handler>();
		for (Logger logger : getLoggers()) {
			for (Handler handler : logger.getHandlers()) {
				// The class name must match exactly; subclasses of the named handler class are not
				// included.
				if (handler.getClass().getName().equals(className)) {
					results.add(handler);
				}
			}
		}
		return results;
	}

	private List<Logger> getLoggers() {
		final List<Logger> results = new ArrayList<Logger>();

		for (String loggerName : getLoggerNames()) {
			final Logger logger = Logger.getLogger(loggerName);

			results.add(logger);
		}
		return results;
	}

	private List<String> getLoggerNames() {
		return Collections.list(LogManager.getLogManager().getLoggerNames());
	}

	private void setFormatter(Properties properties, String handlerName, String className)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		for (Handler handler : getHandlersByClassName(handlerName)) {
			// Handlers added as extra handlers keep their own formatter.
			if (this.extraHandlers.contains(handler.getClass())) {
				continue;
			}

			// The class is loaded only when a matching handler exists, and again for each such
			// handler, so each handler gets its own formatter instance.
			final Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(className);
			Formatter newFormatter;
			try {
				// A constructor taking Properties is tried first; if it is absent or fails, the
				// no-argument constructor is used and a CustomFormatter then takes its ".format"
				// property when one is set.
				newFormatter = (Formatter) clazz.getConstructor(Properties.class).newInstance(properties);
			} catch (Exception e) {
				newFormatter = (Formatter) clazz.newInstance();

				if (newFormatter instanceof CustomFormatter) {
					final LoggerPropertiesUtil propertyUtil = new LoggerPropertiesUtil(newFormatter.getClass(), properties);
					final String format = propertyUtil.getStringProperty(".format", null);
					if (format != null) {
						((CustomFormatter) newFormatter).setFormat(format);
					}
				}
			}
			handler.setFormatter(newFormatter);
		}
	}
}
