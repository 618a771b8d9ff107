/*
 * Read-only view of one JSON log entry. Each getter reads its field from the wrapped JSON object
 * on first use and caches it, so a missing key is looked up again on every call. buildMessage()
 * replaces the stored message with its MessageFormat result once, and getMessage() returns the
 * formatted text afterwards.
 */
package com.lorrilix.libraries.util.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoggingBean {

	protected Gson gson;

	private String message;
	private String fileName;
	private String id;
	/**
	 * -1 means the value has not yet been read from the JSON.
	 */
	private long createTime = -1;
	private List<Object> messageArguments = new ArrayList<>();
	private List<JsonObject> context = null;

	// Marker
	private boolean notBuildMessage = false;
	private final JsonObject jObject;

	/**
	 * Default Constructor
	 * 
	 * @param value
	 */
	public LoggingBean(JsonElement value) {
		  // getAsJsonObject requires the element to be a JSON object; Gson throws for any other
		  // kind.
		  jObject = value.getAsJsonObject();
		  
		  gson = new GsonBuilder().create();
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		if (this.message == null) {
			this.message = extract("message", String.class);
		}
		return this.message;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		if (this.fileName == null) {
			fileName = extract("fileName", String.class);
		}
		return this.fileName;
	}

	/**
	 * @return the messageArguments
	 */
	public List<Object> getMessageArguments() {

		// Unlike the other getters, this reads the array again on every call. Values the message
		// builder wrote as strings come back as strings, and JSON null comes back as null.
		JsonElement argsElement = jObject.get("messageArguments");
		
		if (argsElement != null && argsElement.isJsonArray()) {
			Type collectionType = new TypeToken<Collection<Object>>() {
			}.getType();
			this.messageArguments = gson.fromJson(argsElement, collectionType);
		}

		return this.messageArguments;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		if (this.id == null) {
			this.id = extract("id", String.class);
		}
		return this.id;
	}

	public List<JsonObject> getContext() {
		extractContext();
		return context;
	}

	private void extractContext() {
		if (this.context == null) {
			JsonElement contextElement = jObject.get("context");
			// Without a "context" array the result stays null rather than an empty list, and items
			// that are not objects are dropped.
			if (contextElement != null && contextElement.isJsonArray()) {
				JsonArray array = contextElement.getAsJsonArray();
				
				this.context = new ArrayList<JsonObject>(array.size());
				
				for (JsonElement item : array) {
					if (item.isJsonObject()) {
						this.context.add(item.getAsJsonObject());
					}
				}
			}
		}
	}

	/**
	 * @return createTime
	 */
	public long getCreateTime() {
		if (-1 == this.createTime) {
			createTime = extract("createTime", Long.class);
		}
		return createTime;
	}

	public void setCreateTime(final long createTime) {
		this.createTime = createTime;
	}

	public void buildMessage() {
		// The marker allows only one pass: "Copied {0}" with the argument "a.txt" becomes "Copied
		// a.txt", and formatting again would reinterpret any braces or quotes in that text.
		if (!this.notBuildMessage && getMessage() != null) {
			this.notBuildMessage = true;
			this.message = MessageFormat.format(getMessage(), getMessageArguments().toArray(new Object[0]));
		}
	}

	/**
	 * Build type T from the JsonObject
	 * 
	 * @param key
	 * @return
	 */
	private <T> T extract(String key, Class<T> clazz) {
		T result = null;
		
		JsonElement element = jObject.get(key);
		JsonPrimitive primitive = element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
		
		// no Object, no Array
		if (primitive != null) {
			// Only a JSON string yields a String and only a JSON number yields a Long; anything
			// else, objects and arrays included, gives null.
			if (primitive.isString() && String.class.equals(clazz)) {
				result = (T)primitive.getAsString();
			} else if (primitive.isNumber() && Long.class.equals(clazz)) {
				result = (T)new Long(primitive.getAsLong());
			}
		}
		
		return result;
	}
}
