package com.lorrilix.libraries.logging.formatter;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.LoggerPropertiesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatter, dessen Format per logging.properties (Schluessel ".format")
 * konfigurierbar ist. Im Format koennen die Platzhalter %level, %msg, %method,
 * %d, %class, %thread, %logger, %simpleClass und %n verwendet werden.
 */
public class CustomFormatter extends Formatter {

  /**
   * \n oder \r\n je nach Umgebung
   */
  protected static final String  NEW_LINE              = System.getProperty("line.separator");

  /**
   * setFormat turns this into "%4$tT.%4$tL %1$-7s - %2$s." plus the line separator: the time with
   * milliseconds, the padded level, then the message.
   */
  public static final String     DEFAULT_FORMAT        = "%d$tT.%d$tL %level$-7s - %msg$s.%n";

  /**
   * Das im Formatstring verwendete Format
   */
  protected String               format;

  /**
   * Nur %level, %msg, ... wird durch %1,%2,... ersetzt.
   * Um dann formatieren zu können
   * Wird ANSTELLE eines regexp verwendet!
   */
  protected int                  lastKeywordIndex = 0;

  public CustomFormatter() {
    this(DefaultLoggingConfiguration.getDefaultProperties());
  }

  /**
   * Goes through init so subclasses can replace it; HtmlFormatter ignores the string.
   */
  public CustomFormatter(final String format) {
    this.init(format);
  }

  /**
   * Konstruktor, der das Format aus dem Schluessel ".format" der Properties liest.
   * 
   * @param properties
   */
  public CustomFormatter(final Properties properties) {

    final LoggerPropertiesUtil propertyUtil = new LoggerPropertiesUtil(getClass(), properties);
    this.setFormat(propertyUtil.getStringProperty(".format", DEFAULT_FORMAT));

  }

  protected void init(final String format) {
    this.setFormat(format);
  }

  @Override
  public String format(final LogRecord record) {
    // The format may use %1 to %9; a higher index has no argument and String.format throws.
    return String.format(this.getFormat(), this.getArgumentsFromLogRecord(record));
  }

  /**
   * Je nach Format muessen bestimmte SystemInfos geholt werden, die dann an
   * <i>String.format()</i> weitergereicht werden.
   * 
   * @param record
   * @return
   */
  protected Object[] getArgumentsFromLogRecord(final LogRecord record) {

    // Slot k holds the value for %k+1. Slot 8 stays null here and is filled by subclasses.
    final Object[] arguments = new Object[9];
    // Log-Level - 1
    arguments[0] = record.getLevel().toString();
    // Nachricht - 2
    arguments[1] = this.getMessage(record);
    // Methode - 3
    if (record.getSourceMethodName() != null) {
      arguments[2] = record.getSourceMethodName();
    } else {
      // Wenn der Name nicht abgefragt werden kann, wird "?" uebergeben.
      arguments[2] = "?";
    }
    // Time-Stamp - 4
    arguments[3] = new Date(record.getMillis());
    // Name der Klasse - 5
    if (record.getSourceClassName() != null) {
      arguments[4] = record.getSourceClassName();
    } else {
      // Wenn der Name nicht abgefragt werden kann, wird "?" uebergeben.
      arguments[4] = "?";
    }

    // Thread ID - 6
    arguments[5] = record.getThreadID();
    // Logger Name - 7
    arguments[6] = this.normalize(record.getLoggerName());
    // gekuerzter Klassenname - 8
    final String className = (String) arguments[4];
    // "a.b.Foo" gives start 4 and "Foo". No dot gives 0 and a trailing dot gives the length; both
    // keep the full name.
    final int start = className.lastIndexOf(".") + 1;
    if ((start <= 0) || (start >= className.length())) {
      arguments[7] = arguments[4];
    } else {
      arguments[7] = className.substring(start);
    }

    return arguments;
  }

  protected String getMessage(final LogRecord record) {
    String message = record.getMessage();

    if ((message == null) || (record.getMessage().length() == 0)) {
      final Throwable thrown = record.getThrown();
      if (thrown != null) {
        message = thrown.getMessage();
      } else {
        message = "";
      }
    }

    if ((record.getParameters() != null) && (record.getParameters().length > 0)) {
      // MessageFormat runs only when parameters exist, so quotes and braces in messages without
      // parameters stay literal.
      message = MessageFormat.format(message, record.getParameters());
    }

    if (record.getThrown() != null) {

      // The stack trace follows on a new line; if printing it fails, the message is kept without
      // it.
      message += NEW_LINE;

      try {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        record.getThrown().printStackTrace(pw);
        pw.close();
        message += sw.toString();
      } catch (final Throwable e) {
        e.printStackTrace();
      }

    }

    // Applies to the whole text, stack trace included.
    return this.normalize(message);
  }

  protected String normalize(final String input) {
    return input;
  }

  public synchronized String getFormat() {
    return this.format;
  }

  /**
   * Anpassung des Formats: %level wird durch %1 ersetzt, %msg --> %2, ... %n
   * wird durch den Zeilenumbruch ersetzt.
   * {} sind nicht erlaubt.
   * 
   * @param format
   */
  public synchronized CustomFormatter setFormat(final String format) {
    if ((format == null) || (format.length() == 0)) {
      throw new IllegalArgumentException("Formatter must not be null");
    } else if (format.contains("{") || format.contains("}")) {
      throw new IllegalArgumentException("Curly braces not allowed");
    }

    // Ersetzung ohne regexp
    int i = 1;
    // Plain text replacement, so a literal %d conversion also becomes the timestamp. Each keyword
    // needs a following "$" and conversion, as in "%msg$s" to "%2$s". After eight keywords i is 9,
    // leaving lastKeywordIndex at 7.
    this.format = format.replace("%level", "%" + i++).replace("%msg", "%" + i++).replace("%method", "%" + i++)
        .replace("%d", "%" + i++).replace("%class", "%" + i++).replace("%thread", "%" + i++).replace("%logger", "%" + i++)
        .replace("%simpleClass", "%" + i++).replace("%n", NEW_LINE);
    // 0-basierter Index des letzten Schluesselworts im Argument-Array
    this.lastKeywordIndex = i - 2;
    return this;
  }

}
