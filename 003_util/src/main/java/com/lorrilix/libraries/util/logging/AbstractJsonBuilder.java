package com.lorrilix.libraries.util.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.text.MessageFormat;

/**
 * A base class for json builder implementations
 * to do the hard work on GSON and check of null values
 * etc. 
 * 
 */
public abstract class AbstractJsonBuilder {

	protected JsonObject jsonElement; 
	protected Gson gson; 
	
	/**
	 * Pretty printing changes only the layout of the produced json, not its content.
	 */
	protected AbstractJsonBuilder(boolean prettyPrinting) { 
		if ( prettyPrinting ) {
			gson = new GsonBuilder()
					.setPrettyPrinting()
					.create();
		} else {
			gson = new GsonBuilder().create(); 
		}
	}
	
	/**
	 * Returns the {@link JsonObject} of this builder, 
	 * creating an empty one on first access. 
	 * 
	 * @return the {@link JsonObject} of this builder
	 */
	public JsonObject getJsonElement() { 
		// Created lazily, so a builder that is never asked for its object allocates none.
		if ( jsonElement == null  ) { 
			jsonElement = new JsonObject(); 
		}
		return jsonElement; 
	}

	/**
	 * Checks value
	 * 
	 * @param value the value to scrutinize 
	 */
	protected void check(Object value) { 
		// Null is rejected here before any subclass check, so overrides may call methods on the
		// value after calling this.
		if ( value == null ) {
			throw new IllegalArgumentException(MessageFormat.format("{0}: 'null' value not supported !", getClass().getSimpleName()));
		}
	}
}
