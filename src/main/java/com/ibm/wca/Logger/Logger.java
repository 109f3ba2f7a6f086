/*
 * Message classes call queue, which builds the text in the caller's thread and adds a record to
 * the started instance's queue; run takes records off one at a time and logs each. Both loggers
 * must be set and start called before the first message is created, and close lets run drain what
 * was queued before it.
 */
package com.ibm.wca.Logger;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The thread that writes the messages: each message created after start() is queued here and
 * written in the order it came, error and info messages to the message logger, trace messages to
 * the trace logger. close() lets it write what is queued and end.
 */
public class Logger extends Thread
{
  /** Trace messages are queued at this level, which also tells them from the others. */
  static final Level TRACE = Level.FINE;

  /**
   * Sentinel added by close; run compares by identity, so only this object ends the loop, and
   * records queued ahead of it are still written.
   */
  private static final LogRecord END = new LogRecord(Level.OFF, "");

  /**
   * Set by start and read by queue, so every message goes to the instance started last.
   */
  private static Logger theStartedLogger = null;

  /**
   * Unbounded, so add in queue never blocks the thread that creates a message.
   */
  private final LinkedBlockingQueue<LogRecord> theQueue = new LinkedBlockingQueue<LogRecord>();
  private java.util.logging.Logger theMessageLogger = null;
  private java.util.logging.Logger theTraceLogger = null;

  public void setMessageLogger(java.util.logging.Logger messageLogger)
  {
    theMessageLogger = messageLogger;
  }

  public void setTraceLogger(java.util.logging.Logger traceLogger)
  {
    theTraceLogger = traceLogger;
  }

  public synchronized void start()
  {
    theStartedLogger = this;
    super.start();
  }

  public void close()
  {
    theQueue.add(END);
  }

  public void run()
  {
    try
    {
      for (LogRecord record = theQueue.take(); record != END; record = theQueue.take())
      {
        (record.getLevel() == TRACE ? theTraceLogger : theMessageLogger).log(record);
      }
    }
    catch (InterruptedException e)
    {
      // ends the thread
    }
  }

  /**
   * Queues the bundle's text for key, with args put in, as a record of the class and method it
   * came from.
   */
  static void queue(Level level, Class source, String method, String key, String bundle, Object[] args)
  {
    // A missing bundle or key throws here, in the caller's thread, before anything is queued.
    String text = MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args);
    LogRecord record = new LogRecord(level, text);
    record.setSourceClassName(source.getName());
    record.setSourceMethodName(method);
    theStartedLogger.theQueue.add(record);
  }
}
