/*
 * Contract for converting a source object into a result object. The transform overloads add a
 * context, a map of feature flags, or both, on top of the plain two-argument form.
 * AbstractTransformer routes every overload to that plain form. The context accessors let callers
 * set or read the context apart from a transform call.
 */
package com.lorrilix.libraries.common.transformer;

import java.util.Map;

import com.lorrilix.libraries.common.transformer.DiagTransformerContext.Features;

public interface Transformer<S, R, T extends TransformerContext> {

	/** Returns the transformer context */
	T getTransformerContext();

	/** Sets the transformer context */
	void setTransformerContext(T transformerContext);
	
	void transform(Source<S> source, Result<R> result, T transformerContext) throws TransformerException;

	void transform(Source<S> source, Result<R> result, Map<Features, Boolean> featureMap, T transformerContext) throws TransformerException;

	void transform(Source<S> source, Result<R> result) throws TransformerException;	

	void transform(Source<S> source, Result<R> result, Map<Features, Boolean> featureMap) throws TransformerException;
	
	void addFeature(Features feature, Boolean enable);
	
	void addFeatures(Map<Features, Boolean> featureMap);

}
