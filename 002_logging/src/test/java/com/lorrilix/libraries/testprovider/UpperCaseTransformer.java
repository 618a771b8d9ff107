/*
 * Test transformer that appends the upper-cased source string to a StringBuilder result. The three
 * small overrides supply the base class with its logger, its Eclipse platform log and the plug-in
 * id.
 */
package com.lorrilix.libraries.testprovider;

import com.lorrilix.libraries.common.transformer.AbstractTransformer;
import com.lorrilix.libraries.common.transformer.Result;
import com.lorrilix.libraries.common.transformer.Source;
import com.lorrilix.libraries.common.transformer.TransformerContext;
import com.lorrilix.libraries.common.transformer.TransformerException;

import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * The transformer that the test bundle of EquinoxIT contributes: appends the source in upper case.
 */
public class UpperCaseTransformer extends AbstractTransformer<String, StringBuilder, TransformerContext> {

	@Override
	public void transform(Source<String> source, Result<StringBuilder> result) throws TransformerException {
		// Only the source is null-checked; toUpperCase uses the default locale.
		nullCheck(source, "source");
		result.getResult().append(source.getSource().toUpperCase());
	}

	@Override
	protected Logger getLogger() {
		// The logger is named after the runtime class.
		return Logger.getLogger(getClass().getName());
	}

	@Override
	protected ILog getLog() {
		// Platform.getLog resolves the log of the bundle that loaded this class.
		return Platform.getLog(getClass());
	}

	@Override
	protected String getPluginID() {
		return "com.lorrilix.libraries.testprovider";
	}
}
