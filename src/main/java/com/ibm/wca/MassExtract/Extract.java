/*
 * Starts the shared MassExtractLogger and returns early if it cannot be created or started. It
 * then passes the command-line arguments to an Extractor, and finally closes the logger and waits
 * for it with join.
 */
package com.ibm.wca.MassExtract;

public class Extract
{
  private static MassExtractLogger theLogger;

//------------------------------------------------------------
 public static void main (String[] args) throws InterruptedException
 {
   try
   {

     theLogger = new MassExtractLogger ();
     theLogger.start ();
   }

   catch (Exception e)
   {
     e.printStackTrace();
     return;
   }

   Extractor extractor = new Extractor ();
   extractor.extract (args);

   theLogger.close ();
   theLogger.join ();
 }

}
