package com.ibm.wcm.common;

/**
 * Stand-in for the host server's debug trace, which cannot be had here: writes each line to
 * standard error when the system property massextract.debug is true, else nothing.
 */
public class Debug
{
  public static void print(String line)
  {
    if (Boolean.getBoolean("massextract.debug"))
    {
      System.err.println(line);
    }
  }
}
