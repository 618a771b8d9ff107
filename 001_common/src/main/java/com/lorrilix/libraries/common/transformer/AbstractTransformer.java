/*
 * Base transformer that keeps a feature map and a context, so that every overloaded transform call
 * ends in the two-argument transform a subclass implements. Overloads that take a context store it
 * first, and overloads that take a map merge it into the stored map. Both kinds of state outlive
 * the call: a later transform sees the earlier context and flags. Nothing here removes map
 * entries, so later maps overwrite keys but never clear old ones.
 */
package com.lorrilix.libraries.common.transformer;

import java.util.HashMap;
import java.util.Map;

import com.lorrilix.libraries.common.transformer.DiagTransformerContext.Features;

public abstract class AbstractTransformer<S, R, T extends TransformerContext> 
								extends AbstractDiagObject implements Transformer<S, R, T> {

	private Map<Features, Boolean> featureMap = new HashMap<Features, Boolean>();
	private T transformerContext;

	@Override
	public void transform(Source<S> source, Result<R> result, Map<Features, Boolean> featureMap, T transformerContext) throws TransformerException {
		// The context is set before the map path, so the subclass's transform sees both.
		this.transformerContext = transformerContext;
		transform(source, result, featureMap);
	}

	@Override
	public void transform(Source<S> source, Result<R> result, Map<Features, Boolean> featureMap) throws TransformerException {
		addFeatures(featureMap);
		transform(source, result);
	}

	@Override
	public void transform(Source<S> source, Result<R> result, T transformerContext) throws TransformerException {
		this.transformerContext = transformerContext;
		transform(source, result);
	}

	@Override
	public void addFeature(Features feature, Boolean enable) {
		// A null feature or a null flag is ignored here, but addFeatures can still store null
		// values, and hasFeatrue reads those as enabled.
		if (feature != null && enable != null) {
			getFeatureMap().put(feature, enable);
		}
	}
	
	@Override
	public void addFeatures(Map<Features, Boolean> featureMap) {
		if (featureMap != null)
			getFeatureMap().putAll(featureMap);
	}
	
	/**
	 * This is the live map, so changes made through it affect hasFeatrue directly.
	 */
	public Map<Features, Boolean> getFeatureMap() {
		return featureMap;
	}
	
	/**
	 * Features not present in the map, or mapped to null, count as enabled.
	 */
	protected boolean hasFeatrue(Features feature) {
		// A null feature argument also yields true, because the lookup is skipped.
		boolean isSet = true;
		if (feature != null) {
			if (featureMap.containsKey(feature)) {
				Boolean b = featureMap.get(feature);
				isSet = b != null ? b : true;	
			}
		}
		return isSet;
	}
	
	public T getTransformerContext() {
		return transformerContext;
	}
	
	public void setTransformerContext(T context) {
		this.transformerContext = context;
	}

	/**
	 * For example, nullCheck(null, "source") throws with the message "Argument source is NULL".
	 */
	protected void nullCheck(Object obj, String name) throws TransformerException {
		if (obj == null)
			throw new TransformerException("Argument " + name + " is NULL");
	}

}
