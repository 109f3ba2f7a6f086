/*
 * Keeps the message non-null: a null message becomes empty, and a cause without a message gives
 * its toString, such as java.lang.NullPointerException for a bare NullPointerException.
 */
package com.ibm.wca.MassExtract.extract;

/**
 * An extraction failure; its message is never null, so that Extractor can show it as the Error
 * message.
 */
public class ExtractException extends Exception
{
  public ExtractException(String message)
  {
    super(message == null ? "" : message);
  }

  public ExtractException(Throwable cause)
  {
    super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
  }
}
