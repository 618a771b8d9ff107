/*
 * Keeps one shared registry of context builders and formatters and wires java.util.logging for
 * JSON output. register() attaches the JSON file handler to the root logger unless the
 * configuration or the root logger already has one. It then wraps each other handler of every
 * known logger in a delegate. unregister() undoes that wrapping, closes the file handler and drops
 * the shared instance, so the next INSTANCE() call starts with empty registries. Message builders
 * consult these registries when they turn arguments and context into JSON.
 */
package com.lorrilix.libraries.util.logging;

import com.lorrilix.libraries.util.common.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JsonLogging {

	/**
	 * System property whose value becomes the log directory when neither "arprepro.output_log"
	 * source is set; see getLoggingPath().
	 */
	public static String LOGGING_PATH = "JsonLogging.logging.path";

	/**
	 * Keyed by implementation class name, so each class has at most one instance here; the same
	 * holds for the context builder map below.
	 */
	private Map<String, JsonLoggingFormater> formatters = new HashMap<String, JsonLoggingFormater>();
	private Map<String, JsonContextBuilder> jsonContextBuilder = new HashMap<String, JsonContextBuilder>();

	private static JsonLogging INSTANCE;

	private JsonFileHandler jsonFileHandler = new JsonFileHandler();

	/**
	 * 
	 * @return {@link JsonLogging}
	 */
	public static JsonLogging INSTANCE() {
		// Created lazily on first use; unregister() sets it back to null so a later call builds a
		// fresh one.
		if (INSTANCE == null) {
			INSTANCE = new JsonLogging();
		}

		return INSTANCE;
	}

	/**
	 * Add the needed Handler and Logger
	 */
	public void register() {

		// The handler counts as present if the LogManager "handlers" configuration names
		// JsonFileHandler or the root logger already holds one. Only when neither is true is
		// jsonFileHandler added to the root.
		boolean isRegistered = false;

		// Config Json File Handler
		String pHandler = LogManager.getLogManager().getProperty("handlers");
		if (pHandler != null) {
			String[] handlers = pHandler.split(",");
			for (String handler : handlers) {
				if (JsonFileHandler.class.getName().equals(handler.trim())) {
					isRegistered = true;
					break;
				}
			}
		}

		if (!isRegistered) {
			Handler[] handlers = Logger.getLogger("").getHandlers();
			for (Handler handler : handlers) {
				if (handler instanceof JsonFileHandler) {
					isRegistered = true;
					break;
				}
			}
		}

		if (!isRegistered) {
			Logger.getLogger("").addHandler(jsonFileHandler);
		}

		// Config all Logger
		Enumeration<String> names = LogManager.getLogManager().getLoggerNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();

			Logger logger = LogManager.getLogManager().getLogger(name);
			if (logger != null) {

				// Delegate all other Handler
				Handler[] logHandlers = logger.getHandlers();
				// The plain handlers are collected first because handlers are removed and added
				// while the loop below walks the original array.
				List<Handler> toBeDelegated = new ArrayList<Handler>();
				for (Handler h : logHandlers) {
					if ((h instanceof JsonFileHandler) || (h instanceof JsonHandlerDelegate)) {
						// nothing to do
					} else {
						toBeDelegated.add(h);
					}
				}
				for (Handler tobeDelegate : toBeDelegated) {
					boolean isDelegated = false;
					// A handler that a delegate on this logger already wraps is just removed, so
					// calling register() twice does not wrap it twice.
					for (Handler h : logHandlers) {
						if ((h instanceof JsonFileHandler)) {
							// nothing to do
						} else if (h instanceof JsonHandlerDelegate && tobeDelegate == ((JsonHandlerDelegate) h).getDelegate()) {
							logger.removeHandler(tobeDelegate);
							isDelegated = true;
						}
					}
					// The delegate is added before the original is removed, so records for this
					// handler keep a path to it throughout the swap.
					if (!isDelegated) {
						logger.addHandler(new JsonHandlerDelegate(tobeDelegate));
						logger.removeHandler(tobeDelegate);
					}
				}
			}
		}
	}

	public static void unregister() {
		INSTANCE().formatters.clear();
		INSTANCE().formatters = null;
		INSTANCE().jsonContextBuilder.clear();
		INSTANCE().jsonContextBuilder = null;

		// Removing it from the root first stops new records from reaching the handler before it is
		// flushed and closed.
		Logger.getLogger("").removeHandler(INSTANCE().jsonFileHandler);

		INSTANCE().jsonFileHandler.flush();
		INSTANCE().jsonFileHandler.close();

		Enumeration<String> names = LogManager.getLogManager().getLoggerNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();

			Logger logger = LogManager.getLogManager().getLogger(name);
			if (logger != null) {
				Handler[] logHandlers = logger.getHandlers();

				// Each delegate is swapped back for the handler it wraps, restoring what
				// register() changed.
				for (Handler h : logHandlers) {
					if (h instanceof JsonHandlerDelegate) {
						Handler delegate = ((JsonHandlerDelegate) h).getDelegate();
						logger.removeHandler(h);
						logger.addHandler(delegate);
					}
				}
			}
		}

		INSTANCE = null;
	}

	/**
	 * Uses the first non-empty value of the environment variable "arprepro.output_log", then the
	 * system property of the same name, then the property named by LOGGING_PATH. If none is set,
	 * it falls back to java.io.tmpdir.
	 */
	public String getLoggingPath() {

		String result = System.getProperty("java.io.tmpdir");

		String path = System.getenv("arprepro.output_log");
		if (!StringUtil.isEmpty(path)) {
			result = path;
		} else {
			path = System.getProperty("arprepro.output_log");
			if (!StringUtil.isEmpty(path)) {
				result = path;
			} else {
				path = System.getProperty(LOGGING_PATH);
				if (!StringUtil.isEmpty(path)) {
					result = path;
				}
			}
		}

		return result;
	}

	public Collection<JsonLoggingFormater> getFormaters() {
		// Read-only view over the registry, so it reflects later registrations rather than being a
		// snapshot.
		return Collections.unmodifiableCollection(formatters.values());
	}

	public Collection<JsonContextBuilder> getContextBuilders() {
		return Collections.unmodifiableCollection(jsonContextBuilder.values());
	}

	public void registerContextBuilder(Class<? extends JsonContextBuilder> value) {
		// A class already registered by name is ignored. Otherwise one instance is made through
		// its no-arg constructor, and a failure surfaces as JsonContextBuilderException.
		if (value != null && !jsonContextBuilder.containsKey(value.getName())) {
			try {
				jsonContextBuilder.put(value.getName(), value.newInstance());
			} catch (InstantiationException | IllegalAccessException e) {
				throw new JsonContextBuilderException("Cannot add JsonContextBuilder:", e);
			}

		}
	}

	public void unRegisterContextBuilder(Class<? extends JsonContextBuilder> value) {
		if (value != null) {
			jsonContextBuilder.remove(value.getName());
		}
	}

	public void registerFormatter(Class<? extends JsonLoggingFormater> formatter) {
		// Same rule as for context builders: duplicates by class name are ignored and
		// instantiation failures are wrapped in JsonContextBuilderException.
		if (formatter != null && !formatters.containsKey(formatter.getName())) {
			try {
				formatters.put(formatter.getName(), formatter.newInstance());
			} catch (InstantiationException | IllegalAccessException e) {
				throw new JsonContextBuilderException("Cannot add JsonLoggingFormater:", e);
			}
		}
	}

	public void unRegisterFormatter(Class<? extends JsonLoggingFormater> formatter) {
		if (formatter != null) {
			formatters.remove(formatter.getName());
		}
	}
}
