/*
 * Adds getters that turn property values into java.util.logging objects: a Level parsed from text,
 * or a Filter or Formatter created from a class name. Each returns the given default when the
 * value is absent or when parsing or instantiation fails.
 */
package com.lorrilix.libraries.logging;

import com.lorrilix.libraries.util.properties.PropertiesUtil;

import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;

public class LoggerPropertiesUtil extends PropertiesUtil {

  /**
   * Konstruktor, Parameter werden an den Superkonstruktor delegiert (super(clazz, properties))
   * @param clazz
   * @param properties
   */
  public LoggerPropertiesUtil(final Class<?> clazz, final Properties properties) {
    super(clazz, properties);
  }

  public Level getLevelProperty(String name, Level defaultValue) {
    String val = getProperty(name);
    if (val == null) {
      return defaultValue;
    }
    try {
      // Trimming accepts values like " INFO "; Level.parse also takes numbers such as 800.
      return Level.parse(val.trim());
    } catch(Exception e) {
      return defaultValue;
    }
  }

  public Filter getFilterProperty(String name, Filter defaultValue) {
    return getLoggerElement(name, defaultValue);
  }

  public Formatter getFormatterProperty(String name, Formatter defaultValue) {
    return getLoggerElement(name, defaultValue);
  }

  public <T> T getLoggerElement(String name, T defaultLoggerElement) {
    String val = getProperty(name);
    try {
      if (val == null) {
        return defaultLoggerElement;
      }
      @SuppressWarnings("unchecked")
      Class<T> clazz = (Class<T>) Thread.currentThread().getContextClassLoader().loadClass(val);
      T loggerElement;
      try {
        loggerElement = clazz.getConstructor(java.util.Properties.class).newInstance(this.properties);
      } catch (Exception e) {
        loggerElement = clazz.newInstance();
      }
      return loggerElement;
    } catch(Exception ex) {
      ex.printStackTrace();
      return defaultLoggerElement;
    }
  }

}
