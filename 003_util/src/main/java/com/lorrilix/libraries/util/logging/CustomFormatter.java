package com.lorrilix.libraries.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The {@link CustomFormatter} provides the possibility 
 * to separate logging format from the programmed logging
 * information. The format maybe set by 
 * {@link #setFormat(String)} method. The format may contain 
 * some arguments of the {@link LogRecord}. 
 * Possible place holders are enumerated below. 
 * <ul>
 * <li>%level   for the '1$' parameter</li>
 * <li>%msg for the '2$' parameter. If message 
 *     is empty the throwable message is taken.</li>
 * <li>%method  for the '3$' parameter. The method
 *     name the log was called from. If this is
 *     not available '?' is set.</li>
 * <li>%d for the '4$' parameter. The timestamp the 
 *     record was created, to be used with a date/time conversion.
 * <li>%class   for the '5$' parameter. The class name 
 *     the log was called in.</li>
 * <li>%thread  for the '6$' parameter. The thread id.</li>
 * <li>%logger  for the '7$' parameter. The used
 *     logger name.</li>
 * <li>%simpleClass for the '8$' parameter. Only the
 *     simple class name without package the log was 
 *     called in.</li>
 * </ul>
 * <p>
 * Additional '{' and '}' are reserved for logging parameter 
 * interpolation and are not allowed. 
 * </p>
 * <p>
 * <b>Warning</b>: although it sometimes may be nice the 
 * format is not optimized for heavy logging environments. 
 * The number of instances of some objects required during
 * log printing. 
 * </p>
 * 
 */
@Deprecated
public class CustomFormatter extends Formatter {

	/**
	 * The default 
	 * "%d$tT.%d$tL %level$-7s - %msg$s.%n"
	 */
	public static final String DEFAULT_FORMAT = "%d$tT.%d$tL %level$-7s - %msg$s.%n";
	
	/**
	 * Replaces %n when the format is set, so line ends follow the platform.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	private String format; 
	
	public CustomFormatter() {
		this(DEFAULT_FORMAT);
	}
	
	public CustomFormatter(String format) {
		setFormat(format); 
	}

	
	@Override
	public String format(final LogRecord aRecord) {
		// String.format fills the record fields first, then MessageFormat fills the message
		// parameters. Braces are banned in the format, so only braces from the message reach
		// MessageFormat.
		String out = String.format(getFormat(), getArgumentsFromLogRecord(aRecord));
	    if ( aRecord.getParameters() != null && aRecord.getParameters().length > 0 ) {
	    	out = MessageFormat.format(out, aRecord.getParameters());
	    }
	    if ( aRecord.getThrown() != null )
	    {
	         try
	         {
	            // The stack trace is appended directly after the formatted line, so the format
	            // should end with a line break.
	            StringWriter sw = new StringWriter();
	            PrintWriter pw = new PrintWriter(sw);
	            aRecord.getThrown().printStackTrace(pw);
	            pw.close();
	            out += sw.toString();
	         }
	         catch (Throwable aEx)
	         {
	        	 aEx.printStackTrace();
	         }
	    }
	    return out;
	}
	
	/**
	 * Extracts relevant data from the log object
	 * 
	 * @param logRecord
	 *            log object with relevant information
	 * @return the arguments for the format placeholders
	 */
	protected Object[] getArgumentsFromLogRecord(final LogRecord logRecord) {
		// Slots 0 to 7 feed placeholders %1 to %8; slot 8 stays null.
		Object[] arguments = new Object[9];
		arguments[0] = logRecord.getLevel().toString();
		arguments[1] = logRecord.getMessage();
		
		// in case of a Throwable to be printed
	    if(arguments[1] == null || logRecord.getMessage().length() == 0) {
	    	Throwable thrown = logRecord.getThrown();
	       if (thrown != null) {
	          arguments[1] = thrown.getMessage();
	       }
	    }
		if( logRecord.getSourceMethodName() != null )
			arguments[2] = logRecord.getSourceMethodName();
		else 
			arguments[2] = "?";
		arguments[3] = new Date(logRecord.getMillis());
		if( logRecord.getSourceClassName() != null )
			arguments[4] = logRecord.getSourceClassName();
		else 
			arguments[4] = "?";
		arguments[5] = logRecord.getThreadID();
		arguments[6] = logRecord.getLoggerName();
		// For "com.x.Foo" lastIndexOf gives 5, so start is 6 and the result is "Foo". Without a
		// dot, or with a trailing dot, the whole name is kept.
		String className = (String) arguments[4];
		int start = className.lastIndexOf(".") + 1;
		if ( start > 0 && start < className.length() ) {
			arguments[7] = className.substring(start);
		} else {
			arguments[7] = arguments[4];
		}
		return arguments;
	}

	/**
	 * Getter and setter share the lock, so a format changed at runtime is seen whole by logging
	 * threads.
	 */
	public synchronized String getFormat() {
		return format; 
	}
	
	/**
	 * Rewrites the named placeholders into positional indexes, e.g. "%level$-7s" becomes "%1$-7s".
	 */
	public synchronized CustomFormatter setFormat(String format) {
		if ( format == null || format.length() == 0 ) {
			throw new IllegalArgumentException("Formatter must not be null"); 
		}
		// Braces are reserved for the MessageFormat parameter pass that runs after String.format.
		if ( format.contains("{") || format.contains("}") ) {
			throw new IllegalArgumentException("Curly braces not allowed");
		}
		this.format = format;
		// These are plain substring replacements, so text that only starts with a placeholder,
		// like "%levelX", is rewritten as well.
		this.format = this.format.replace("%level", "%1");
		this.format = this.format.replace("%msg", "%2");
		this.format = this.format.replace("%method", "%3");
		this.format = this.format.replace("%d", "%4");
		this.format = this.format.replace("%class", "%5");
		this.format = this.format.replace("%thread", "%6");
		this.format = this.format.replace("%logger", "%7");
		this.format = this.format.replace("%simpleClass", "%8");
		this.format = this.format.replace("%n", NEW_LINE);
		return this;
	}

}
