/*
 * LogRecord that holds one entry in three linked forms: json text, a parsed JsonObject and a
 * LoggingBean. Each form is built lazily from another on first access: getJsonElement parses the
 * text, getAsJsonString serialises the element, and getLoggingBean reads the element through
 * JsonLoggingReader. setLoggingBean and the copying constructor keep message and parameters in
 * step with the bean.
 */
package com.lorrilix.libraries.util.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class JsonLogRecord extends LogRecord {

	private static final long serialVersionUID = 1L;
	private JsonObject jsonElement; 
	protected Gson gson;	
	protected LoggingBean loggingBean; 
	private String json = null; 
	
	public JsonLogRecord(Level level, String msg) {
		super(level, msg);
		gson = new GsonBuilder().create(); 		
	}
	
	/**
	 * Copies the original record's metadata. The bean's message and arguments become message and
	 * parameters. The original record's json text is kept: its message, or for a JsonLogRecord its
	 * json string.
	 */
	public JsonLogRecord(LoggingBean loggingBean, LogRecord record) {
		this(record.getLevel(), loggingBean.getMessage());
		setParameters(loggingBean.getMessageArguments().toArray());
		this.loggingBean = loggingBean;
		// The source's json text is kept so getJsonElement can still parse it, although the
		// message now holds the bean's text.
		json = record instanceof JsonLogRecord ? ((JsonLogRecord) record).getAsJsonString() : record.getMessage(); 
		setLoggerName(record.getLoggerName());
		setMillis(record.getMillis());
		setResourceBundle(record.getResourceBundle());
		setResourceBundleName(record.getResourceBundleName());
		setSequenceNumber(record.getSequenceNumber());
		setSourceClassName(record.getSourceClassName());
		setSourceMethodName(record.getSourceMethodName());
		setThreadID(record.getThreadID());
		setThrown(record.getThrown());
	}
	
	
	public JsonObject getJsonElement() {
		// Parsed once and then cached; with neither an element nor json text the result stays
		// null.
		if ( jsonElement == null && json != null ) {
			jsonElement = gson.fromJson(json, JsonObject.class); 
		}
		return jsonElement;
	}
	
	public LoggingBean getLoggingBean() { 
		// A bean that is already set wins over the json; with no json either, null is returned.
		if ( ! isSetLoggingBean() && getJsonElement() != null ) {
			loggingBean = JsonLoggingReader.create().readAsBean(getJsonElement());
		}
		return loggingBean; 
	}
	
	public void setJsonElement(JsonObject jsonElement) {
		this.jsonElement = jsonElement;
	}

	public String getAsJsonString() {
		if ( json == null && getJsonElement() != null ) {
			json = gson.toJson(getJsonElement());
		}
		return json; 
	}
	
	@Override
	public String getMessage() {
		return super.getMessage(); 
	}
	
	public boolean isSetLoggingBean() { 
		if ( loggingBean != null ) {
			return true; 
		}
		return false;
	}
	
	public void setLoggingBean(LoggingBean bean) {
		loggingBean = bean;
		// Message and parameters are replaced, so formatters see the bean's text and arguments
		// instead of the json.
		setMessage(bean.getMessage());
		setParameters(bean.getMessageArguments().toArray());
	}
}
