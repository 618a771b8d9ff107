/*
 * Drives a minimal AbstractTransformer subclass through the transform overloads to check three
 * things: feature flags are merged across calls, the stored context is replaced, and null
 * arguments are rejected with a TransformerException. It also checks that a repeated warning text
 * reaches the logger's handlers only once. A collecting handler on a dedicated logger captures
 * what the transformer logs.
 */
package com.lorrilix.libraries.common.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.common.transformer.DiagTransformerContext.Features;

class AbstractTransformerTest {

	/** Appends the upper-cased source and ';', prefixed with "FID_" while that feature counts as enabled. */
	static class UpperTransformer extends AbstractTransformer<String, StringBuilder, TransformerContext> {
		private final Logger logger;
		/**
		 * Written on each transform, so the test can see which context was active during the call.
		 */
		TransformerContext seenContext;

		UpperTransformer(Logger logger) {
			this.logger = logger;
		}

		@Override
		protected Logger getLogger() {
			return logger;
		}

		@Override
		protected ILog getLog() {
			return null;
		}

		@Override
		protected String getPluginID() {
			return "test.plugin";
		}

		@Override
		public void transform(Source<String> source, Result<StringBuilder> result) throws TransformerException {
			nullCheck(source, "source");
			nullCheck(result, "result");
			seenContext = getTransformerContext();
			String text = source.getSource().toUpperCase();
			// Reads the feature map that the calling overload has merged before delegating here.
			boolean fid = hasFeatrue(Features.ENABLE_FID_NAME_MAPPINNG);
			result.getResult().append(fid ? DiagTransformerContext.NAME_PREFIX_FID + text : text).append(';');
			// Logs the raw source text, so two calls with "ab" produce the same warning text
			// twice.
			logWarning("converted {0}", source.getSource());
		}
	}

	@Test
	void c3_featuresContextAndDuplicateFilteredLogging() throws Exception {
		Logger logger = Logger.getLogger("c3.transformer");
		List<String> logged = new ArrayList<>();
		Handler collector = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getLevel() + " " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Without this, records would also reach the root handlers, and the collector would not be
		// the only output.
		logger.setUseParentHandlers(false);
		logger.addHandler(collector);
		try {
			UpperTransformer transformer = new UpperTransformer(logger);
			DefaultResult<StringBuilder> out = new DefaultResult<>(new StringBuilder());
			// A context with a single method that returns null is enough, because only its
			// identity is checked.
			TransformerContext context = () -> null;

			// a feature not in the map counts as enabled
			transformer.transform(new DefaultSource<>("ab"), out);
			// The FID flag is false here, so this call appends "AB;" rather than "FID_AB;".
			transformer.transform(new DefaultSource<>("ab"), out, Map.of(Features.ENABLE_FID_NAME_MAPPINNG, false));
			// merged: the earlier FID flag stays off while AUX is added; the context is stored first
			transformer.transform(new DefaultSource<>("cd"), out, Map.of(Features.ENABLE_AUX_NAME_MAPPINNG, true), context);
			// The map assertion below shows that a null value leaves the stored false in place.
			transformer.addFeature(Features.ENABLE_FID_NAME_MAPPINNG, null);
			// The first call ran with an empty map and took the prefix. The second turned FID off,
			// and that setting still held for "cd".
			assertEquals("FID_AB;AB;CD;", out.getResult().toString());
			assertEquals(Map.of(Features.ENABLE_FID_NAME_MAPPINNG, false, Features.ENABLE_AUX_NAME_MAPPINNG, true),
					transformer.getFeatureMap());
			assertSame(context, transformer.seenContext);

			TransformerContext other = () -> null;
			// Passing only a context replaces the one stored by the earlier call.
			transformer.transform(new DefaultSource<>("ef"), out, other);
			assertSame(other, transformer.seenContext);

			// nullCheck builds its message from the argument name, giving "Argument source is
			// NULL".
			TransformerException e = assertThrows(TransformerException.class, () -> transformer.transform(null, out));
			assertEquals("Argument source is NULL", e.getMessage());

			// the repeated text "converted ab" is logged once
			assertEquals(List.of("WARNING converted ab", "WARNING converted cd", "WARNING converted ef"), logged);
			// log formats MessageFormat-style, so {0} and {1} take 3 and 7, and the formatted text
			// is returned.
			assertEquals("3 of 7", transformer.log(Level.INFO, "{0} of {1}", 3, 7));
		} finally {
			logger.removeHandler(collector);
			// Loggers live on by name in the JVM, so any filter left on this one is cleared along
			// with the handler.
			logger.setFilter(null);
			logger.setUseParentHandlers(true);
		}
	}
}
