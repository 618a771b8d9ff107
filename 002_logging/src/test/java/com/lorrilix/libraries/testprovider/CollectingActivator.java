package com.lorrilix.libraries.testprovider;

import java.util.logging.LogManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the test bundle, started after the logging bundle and before
 * org.eclipse.core.resources: runs a garbage collection, which clears loggers that nothing holds, and
 * looks up the logging plug-in's logger, which drops its entry if it was cleared.
 */
public class CollectingActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		System.gc();
		LogManager.getLogManager().getLogger("com.lorrilix.libraries.logging");
	}

	@Override
	public void stop(BundleContext context) {
	}
}
