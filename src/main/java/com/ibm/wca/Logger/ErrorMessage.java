/*
 * Queues a SEVERE message, the bundle's text for key with args filled in, on the started Logger.
 */
package com.ibm.wca.Logger;

import java.util.logging.Level;

/**
 * An error for the user; creating it hands it to the started Logger.
 */
public class ErrorMessage
{
  public ErrorMessage(Class source, String method, String key, String bundle, Object[] args)
  {
    Logger.queue(Level.SEVERE, source, method, key, bundle, args);
  }
}
