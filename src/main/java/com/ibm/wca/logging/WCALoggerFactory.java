/*
 * Message loggers come from LogManager by name on each call, while trace loggers are configured
 * once and kept in a static map behind the synchronized getter.
 */
package com.ibm.wca.logging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Gives the java.util.logging loggers of a system: its message logger, which writes to the
 * console, and its trace logger, which appends to the file systemName.trace in the working
 * directory.
 */
public class WCALoggerFactory
{
  /** Held here so that the trace loggers, and their files, are made once per system name. */
  private static final Map<String, Logger> theTraceLoggers = new HashMap<String, Logger>();

  public static Logger getMessageLoggerInstance(String systemName)
  {
    // The root logger's console handler writes to standard error.
    return Logger.getLogger(systemName);
  }

  public static synchronized Logger getTraceLoggerInstance(String systemName) throws IOException
  {
    Logger traceLogger = theTraceLoggers.get(systemName);
    if (traceLogger == null)
    {
      traceLogger = Logger.getLogger(systemName + ".trace");
      // Opened in append mode; if FileHandler throws IOException, nothing is cached and the next
      // call tries again.
      FileHandler traceFile = new FileHandler(systemName + ".trace", true);
      traceFile.setFormatter(new SimpleFormatter());
      traceLogger.addHandler(traceFile);
      // Keeps trace lines out of the root logger's console handler.
      traceLogger.setUseParentHandlers(false);
      traceLogger.setLevel(Level.ALL);
      // The strong reference also keeps the configured logger alive, since LogManager holds
      // loggers only weakly.
      theTraceLoggers.put(systemName, traceLogger);
    }
    return traceLogger;
  }
}
