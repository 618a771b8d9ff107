package com.lorrilix.libraries.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Delegating class that interfers all publish calls. Each 
 * {@link Handler} logging a {@link JsonLogRecord}
 * is encapsulated by this class. Means each non JsonFormatter
 * handler is nested by this class to handle the record properly.  
 * 
 *
 */
public class JsonHandlerDelegate extends Handler {

	private final Handler delegate; 
	
	public JsonHandlerDelegate(Handler delegate) { 
		this.delegate = delegate; 
	}
	
	@Override
	public void publish(LogRecord record) {
		LoggingBean bean = null; 
		if ( record instanceof JsonLogRecord ) {
			if ( ((JsonLogRecord)record).isSetLoggingBean() ) {
				bean = ((JsonLogRecord)record).getLoggingBean();
			} 
		}
		// && binds tighter than ||, so the record is parsed when it is a JsonLogRecord without a
		// bean, or whenever its message is json.
		if ( record instanceof JsonLogRecord && bean == null || JsonLoggingReader.create().isJson(record.getMessage()) ) {
			bean = JsonLoggingReader.create().readAsBean(record);
			bean.buildMessage();
			// The message is replaced on the record itself, so handlers that get the same record
			// afterwards see the built text.
			record.setMessage(bean.getMessage());
		}
		delegate.publish(record);
	}

	@Override
	public void flush() {
		delegate.flush();
	}

	@Override
	public void close() throws SecurityException {
		delegate.close();
	}
	
	public Handler getDelegate() {
		return delegate;
	}
}
