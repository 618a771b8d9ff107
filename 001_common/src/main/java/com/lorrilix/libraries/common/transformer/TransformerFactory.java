/*
 * Finds transformer implementations through the Eclipse extension registry, using an extension
 * point whose ID is the fully qualified name of Transformer. createTransformer goes through the
 * configuration elements in the order the registry returns them. It instantiates the class
 * attribute of the first provider whose type and class names match. A provider whose instantiation
 * throws CoreException is skipped, and the search moves on to the next one.
 */
package com.lorrilix.libraries.common.transformer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Creates a new instance of a transformer of a given type
 */
@Deprecated
public final class TransformerFactory {

    /**
     * Each call returns a new factory; the factory holds no state.
     */
    public static TransformerFactory newInstance() {
		return new TransformerFactory();
    }

    private TransformerFactory() { }

    /**
     * Looks up the first registered provider matching the type and the source and result classes.
     * Returns null if none matches.
     */
    @SuppressWarnings("unchecked")
	public <S, R, T extends TransformerContext> Transformer<S, R, T> createTransformer(Class<S> sourceClass, Class<R> resultClass, String type) {
    	Transformer<S, R, T> transformer = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // The ID looked up is "com.lorrilix.libraries.common.transformer.Transformer".
        IExtensionPoint extensionPoint = registry.getExtensionPoint(Transformer.class.getName());
        if (extensionPoint != null) {
            for (IConfigurationElement e : extensionPoint.getConfigurationElements()) {
                // Only elements named "provider" are considered; any other element is ignored.
                if ("provider".equals(e.getName())) {
                    try {
						String sourceClassName = e.getAttribute("sourceClass");
						String resultClassName = e.getAttribute("resultClass");
						String transformerType = e.getAttribute("transformerType");
                    	// The type is compared ignoring case, so "Csv" matches "csv"; a null type
                    	// argument throws NullPointerException here. Class names must equal
                    	// getName exactly, so a provider declared for a supertype or interface
                    	// does not match.
                    	if (type.equalsIgnoreCase(transformerType) && sourceClassName != null && sourceClassName.equals(sourceClass.getName())
                    			&& resultClassName != null && resultClassName.equals(resultClass.getName())) {
                            // The cast is unchecked, and the catch handles only CoreException, so
                            // a class that does not implement Transformer reaches the caller as a
                            // ClassCastException.
                            transformer = (Transformer<S, R, T>) e.createExecutableExtension("class");
                            return transformer;
                    	}
                    } catch (final CoreException ex) {
                        // skip providers that cannot be instantiated
                    }
                }
            }
            // Reached only when no provider matched, so this returns null.
            return transformer;
        }
        return transformer;
	}

}
