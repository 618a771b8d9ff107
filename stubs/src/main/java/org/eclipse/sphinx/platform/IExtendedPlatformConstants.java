package org.eclipse.sphinx.platform;

/**
 * Stand-in for the interface of the same name in Eclipse Sphinx, which is served only from
 * Eclipse's own update sites and not from Maven Central. It holds just the two job families that
 * IResourceUtil joins on; each is its own object, so a job belongs to a family only when its
 * belongsTo answers true for that very object.
 */
public interface IExtendedPlatformConstants {

	Object FAMILY_MODEL_LOADING = new Object();

	Object FAMILY_LONG_RUNNING = new Object();
}
