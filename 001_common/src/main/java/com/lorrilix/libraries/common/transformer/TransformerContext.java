/*
 * Context handed to transformers, exposing an Eclipse IProject through getProject.
 */
package com.lorrilix.libraries.common.transformer;

import org.eclipse.core.resources.IProject;

public interface TransformerContext {

	IProject getProject();
}
