/*
 * Context type for diagnostic transformers that adds shared constants: string prefixes in pairs
 * for AUX, ERR and FID names, the feature switches transformers look up, and a name template for
 * converted dimensions.
 */
package com.lorrilix.libraries.common.transformer;

public interface DiagTransformerContext extends TransformerContext {
	public static final String NAME_PREFIX_AUX = "AUX_";
	public static final String BASNAME_PREFIX_AUX = "NC_IDX_FID_";
	public static final String NAME_PREFIX_ERR = "ERR_";
	public static final String BASNAME_PREFIX_ERR = "NC_IDX_ERR_";
	public static final String NAME_PREFIX_FID = "FID_";
	public static final String BASNAME_PREFIX_FID = "NC_FID_";
	
	/**
	 * These are the keys of the feature map read by AbstractTransformer.hasFeatrue, where a
	 * feature that is absent counts as enabled.
	 */
	public enum Features { ENABLE_FID_NAME_MAPPINNG, ENABLE_AUX_NAME_MAPPINNG, ENABLE_ERR_NAME_MAPPINNG, ENABLE_IGNORE_ARRAY_FORCE_INDIVIDUAL_ELEMENTS }
	
	public static final int[] SOURCE_ARRAY_POSITION = new int[]{2,4,5};

	public static final String NC_DIM_CONVERTED = "NC_DIM_CONVERTED_";
	/**
	 * MessageFormat fills the template; for example, the arguments "a" and "b" give
	 * "NC_DIM_CONVERTED_a_b".
	 */
	public static final String NC_DIM_CONVERTED_TEMPLATE = NC_DIM_CONVERTED + "{0}_{1}";
	
}
