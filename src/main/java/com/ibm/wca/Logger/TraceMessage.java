/*
 * Queues trace lines at Logger.TRACE, which run routes to the trace logger.
 */
package com.ibm.wca.Logger;

/**
 * A line for the trace file; creating it hands it to the started Logger.
 */
public class TraceMessage
{
  /**
   * Note the order: bundle before key.
   */
  public TraceMessage(Class source, String method, String bundle, String key)
  {
    // Swaps bundle and key into the other constructor's order.
    this(source, method, key, bundle, null);
  }

  public TraceMessage(Class source, String method, String key, String bundle, Object[] args)
  {
    Logger.queue(Logger.TRACE, source, method, key, bundle, args);
  }
}
