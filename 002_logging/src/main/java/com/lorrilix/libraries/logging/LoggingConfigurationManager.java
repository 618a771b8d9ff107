/*
 * Single-method contract that receives a Properties set for initializing logger classes.
 */
package com.lorrilix.libraries.logging;

import java.util.Properties;

public interface LoggingConfigurationManager {

  void initLoggerClasses(Properties configProps);

}
