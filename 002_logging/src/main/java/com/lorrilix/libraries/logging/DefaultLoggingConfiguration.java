/*
 * Loads logging.properties from the classpath root once, at class initialization, and
 * getDefaultProperties hands every caller that same Properties object.
 */
package com.lorrilix.libraries.logging;

import java.io.InputStream;
import java.util.Properties;

public class DefaultLoggingConfiguration {

  private static final String LOGGING_PROPERTIES = "logging.properties";
  private static Properties defaultConfiguration;

  static {
    try {
      try (InputStream inputStream =
          DefaultLoggingConfiguration.class.getResourceAsStream("/" + LOGGING_PROPERTIES)) {
        defaultConfiguration = new Properties();
        // A missing resource gives a null stream that load rejects. That, or any read error,
        // becomes a LoggingException, and class initialization fails.
        defaultConfiguration.load(inputStream);
      } catch (Exception e) {
        throw new LoggingException("Error reading default logger configuration", e);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public static Properties getDefaultProperties() {
    return defaultConfiguration;
  }

  /**
   * Wirft die uebergebene Ausnahme unveraendert weiter, ohne dass sie deklariert werden muss.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
