/*
 * Starts and stops the logging plug-in and runs the one-time logging setup once the Eclipse
 * resources bundle is active, either directly in start if it already is or from the bundle
 * listener on its STARTED event. The setup gathers LoggingConfiguration providers from the
 * extension point, applies the default properties unless a provider opts out, then lets every
 * provider configure loggers through the shared manager, each under a combined context class
 * loader. When the setup finishes it sets a flag and wakes a thread blocked in
 * waitUntilLoggersAreInitialized; stop resets the whole LogManager.
 */
package com.lorrilix.libraries.logging.internal;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.LoggingConfiguration;
import com.lorrilix.libraries.logging.LoggingConfigurationManager;
import com.lorrilix.libraries.logging.LoggingException;
import com.lorrilix.libraries.util.lang.CombinedClassLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.lorrilix.libraries.logging";
	private static final String ID = "com.lorrilix.libraries.logging.loggingConfiguration";

	private final LoggingConfigurationManager loggingConfigurationManager = new LoggingConfigurationManagerImpl();
	private final ResourcePluginBundleListener resourcePluginBundleListener = new ResourcePluginBundleListener();
	/**
	 * The one-element array serves both as the monitor for wait/notify and as the mutable flag it
	 * guards.
	 */
	private final Boolean[] loggersInitialized = { false };
	// Held for the life of the plug-in: java.util.logging keeps loggers only weakly, and the levels
	// of logging.properties are set on loggers that exist.
	private final Logger logger = Logger.getLogger(PLUGIN_ID);

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		context.addBundleListener(resourcePluginBundleListener);
		// Resources started before this plug-in sends no STARTED event, so the setup runs here.
		final Bundle resources = Platform.getBundle("org.eclipse.core.resources");
		if (resources != null && resources.getState() == Bundle.ACTIVE) {
			initLoggerConfiguration();
		}
		logger.finest("FINEST");
	}

	/**
	 * Because this method is synchronized on the activator, at most one caller waits on the flag
	 * at a time, so the single notify in the setup is enough; the wait ends only after the setup
	 * has completed, and an interrupt is rethrown as LoggingException.
	 */
	public synchronized void waitUntilLoggersAreInitialized() {
		synchronized (loggersInitialized) {
			while (!loggersInitialized[0]) {
				try {
					loggersInitialized.wait();
				} catch (InterruptedException e) {
					throw new LoggingException("Waiting until the loggers are initialized was interrupted", e);
				}
			}
		}
	}

	private void initLoggerConfiguration() {
		final Map<String, LoggingConfiguration> loggingConfigurationProviders = initRegisteredLoggers();

		boolean initDefaultLoggers = true;
		// Defaults are skipped as soon as any provider asks for it, e.g. providers A (false) and B
		// (true) give no defaults; the map is a HashMap, so providers are visited in no
		// registration order.
		for (LoggingConfiguration loggingConfiguration : loggingConfigurationProviders.values()) {
			if (!initDefaultLoggers) {
				break;
			}
			initDefaultLoggers = !loggingConfiguration.isSkipDefaultConfiguration();
		}

		// The caller's context class loader is saved and restored in each finally, so the loaders
		// swapped in for loading handler and formatter classes never leak past a step.
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (initDefaultLoggers) {
			try {
				Thread.currentThread().setContextClassLoader(new CombinedClassLoader(
						Arrays.asList(classLoader),
						DefaultLoggingConfiguration.class.getClassLoader()));
				loggingConfigurationManager.initLoggerClasses(DefaultLoggingConfiguration.getDefaultProperties());
			} finally {
				Thread.currentThread().setContextClassLoader(classLoader);
			}
		}
		for (LoggingConfiguration loggingConfiguration : loggingConfigurationProviders.values()) {
			try {
				// Each provider gets a loader combining the caller's loader, this bundle's loader
				// and the provider's own loader, so class names in its properties can resolve from
				// its bundle.
				Thread.currentThread()
						.setContextClassLoader(new CombinedClassLoader(Arrays.asList(classLoader,
								DefaultLoggingConfiguration.class.getClassLoader()),
								loggingConfiguration.getClass().getClassLoader()));
				loggingConfiguration.initLoggingConfiguration(loggingConfigurationManager);
			} finally {
				Thread.currentThread().setContextClassLoader(classLoader);
			}
		}

		// The flag is set only after every provider has run; an exception from a provider leaves
		// it unset.
		synchronized (loggersInitialized) {
			loggersInitialized[0] = true;
			loggersInitialized.notify();
		}
	}

	/**
	 * Instantiates the "class" attribute of each "provider" element keyed by its "id"; a repeated
	 * id replaces the earlier provider, a missing extension point gives an empty map, and a
	 * CoreException stops the scan as LoggingException.
	 */
	private Map<String, LoggingConfiguration> initRegisteredLoggers() {
		final Map<String, LoggingConfiguration> providers = new HashMap<String, LoggingConfiguration>();

		final IExtensionRegistry registry = Platform.getExtensionRegistry();

		final IExtensionPoint extensionPoint = registry.getExtensionPoint(ID);

		if (extensionPoint != null) {
			for (IConfigurationElement configurationElement : extensionPoint.getConfigurationElements()) {
				if ("provider".equals(configurationElement.getName())) {
					try {
						final String id = configurationElement.getAttribute("id");
						final LoggingConfiguration provider = (LoggingConfiguration) configurationElement
								.createExecutableExtension("class");
						providers.put(id, provider);
					} catch (CoreException e) {
						throw new LoggingException("Error initializing logging configurations providers", e);
					}
				}
			}
		}

		return providers;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		context.removeBundleListener(resourcePluginBundleListener);

		// Resetting the LogManager closes and removes the handlers of all loggers, including those
		// the setup attached.
		LogManager.getLogManager().reset();
	}

	public static Activator getDefault() {
		return plugin;
	}

	private final class ResourcePluginBundleListener implements BundleListener {
		@Override
		public void bundleChanged(BundleEvent event) {
			// Only the STARTED event of the resources bundle runs the setup, and it runs again
			// each time that bundle starts.
			if ("org.eclipse.core.resources".equals(event.getBundle().getSymbolicName())) {
				switch (event.getType()) {
				case BundleEvent.STARTED:
					initLoggerConfiguration();
					break;
				default:
					break;
				}
			}
		}
	}

}
