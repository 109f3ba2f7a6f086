/*
 * Queues the bundle's text for key as an INFO message on the started Logger, with no arguments.
 */
package com.ibm.wca.Logger;

import java.util.logging.Level;

/**
 * Information for the user; creating it hands it to the started Logger.
 */
public class InfoMessage
{
  public InfoMessage(Class source, String method, String key, String bundle)
  {
    Logger.queue(Level.INFO, source, method, key, bundle, null);
  }
}
