package com.lorrilix.libraries.util.logging;

import com.google.gson.JsonElement;

/**
 * JsonBuilders are called by 
 * {@link JsonLoggingReader} to marshall arguments of a
 * logging statement into a json structure. 
 * Builders registered e.g. for a special java class 
 * are called by the {@link JsonLoggingReader} 
 * on the occurrence of such a value.  
 * 
 *
 */
public interface JsonContextBuilder {

	/**
	 * Returns true if an element is accepted by 
	 * this json builder. 
	 * 
	 * @param value
	 * @return true if accepted 
	 */
	public boolean accept(Object value); 
	
	/**
	 * Create, set find the {@link JsonElement}
	 * that represents the value of 
	 * <code>value</code> on which a json structure should be 
	 * marshalled or e.g. to return it 
	 * to the logging method. 
	 * 
	 * @param value the value for the correspondent {@link JsonElement}
	 * @return the {@link JsonElement} of the correspondent value
	 */
	public JsonElement build(Object value);
	
	/**
	 * Returns the argument value of this for the message 
	 * value. This must only be a different type than the 
	 * the given <code>value</code> object. 
	 * 
	 * In default implementations it is your responsibility 
	 * to override this if needed. There are transient values 
	 * like streams which are evaluated on read operation. 
	 *  
	 * 
	 * @param value
	 * @return the value as it should be received by a logging message. 
	 */
	public String getAsArgumentString(Object value);
}
