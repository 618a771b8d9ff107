/*
 * Contract pairing a skip flag with a callback that receives a LoggingConfigurationManager.
 */
package com.lorrilix.libraries.logging;

public interface LoggingConfiguration {

  boolean isSkipDefaultConfiguration();

  void initLoggingConfiguration(LoggingConfigurationManager loggingConfigurationManager);

}
