package com.lorrilix.libraries.util.logging;

/**
 * Developer type specific implementation
 * of {@link JsonContextBuilder} to expand types
 * for json formatting. 
 * <p>
 * The json output is compact, not pretty printed. 
 * </p>
 * 
 */
public abstract class AbstractJsonContextBuilder extends AbstractJsonBuilder implements JsonContextBuilder {

	private final Class<?> clazz;
	
	protected AbstractJsonContextBuilder(Class<?> clazz) {
		// Context builders always produce compact json.
		super(false);
		this.clazz = clazz; 
	
	}

	@Override
	protected void check(Object value) { 
		// The null check must run first, because the message below calls value.getClass().
		super.check(value);
		if ( ! accept(value) ) {
			throw new JsonContextBuilderException("{0} is not of type {1}", 
						value.getClass().getName(), clazz.getName());
		}
	}
}
