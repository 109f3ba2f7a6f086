/*
 * Parses option/value pairs from the command line, then runs an ExtractSubSystem either from an
 * input file or from a positional array of connection and filter values. It logs success or
 * failure at the end. Option names are read from Resource English strings. Usage errors and caught
 * exceptions both set extractionException, which picks the final trace message.
 */
package com.ibm.wca.MassExtract;

import com.ibm.wca.Logger.ErrorMessage;
import com.ibm.wca.Logger.InfoMessage;
import com.ibm.wca.Logger.TraceMessage;
import com.ibm.wca.MassExtract.extract.ExtractException;
import com.ibm.wca.MassExtract.extract.ExtractSubSystem;
import com.ibm.wca.MassExtract.extract.Resource;
import com.ibm.wcm.common.Debug;

public class Extractor
{
  /**
   * Static so that ConnectionService.obtainConnection can read it without a reference to this
   * object; true selects the application data source instead of a driver URL, and this class only
   * ever sets it to true.
   */
  public static boolean theUseDataSourceFlag = false;

  public void extract (String[] args)
  {
    String dbname, dbuser, dbpwd, as400, outfile, infile, filter, schemaName;
    dbname = dbuser = dbpwd = as400 = outfile = infile = filter            = null;
    String customizer                                                      = null;
    schemaName = null;

    // get these options directly from the current Resource file
    String dbnameOption       = Resource.getEnglishString("dbnameOption");
    String dbuserOption       = Resource.getEnglishString("dbuserOption");
    String dbpwdOption        = Resource.getEnglishString("dbpwdOption");
    String as400Option        = Resource.getEnglishString("as400Option");
    String outfileOption      = Resource.getEnglishString("outfileOption");
    String infileOption       = Resource.getEnglishString("infileOption");
    String filterOption       = Resource.getEnglishString("filterOption");
    String customizerOption   = Resource.getEnglishString("customizerOption");
    String schemanameOption   = Resource.getEnglishString("schemanameOption");
    String useDataSourceFlag  = Resource.getEnglishString("useDataSourceFlag");
    String nextValue          = null;
    boolean extractionException = false;
    boolean commandLineSet    = false;
    String status             = null;

    // The index steps by one, so each value is also compared against every option name; a value
    // that matches no option is simply passed over.
    for (int i = 0; i < args.length; i++)
    {
      nextValue = args[i];

      // The last argument has no value after it, so an option there is left unset.
      if (i + 1 == args.length && !nextValue.equals(useDataSourceFlag))
      {
        break;
      }

      if (nextValue.equals(dbnameOption))
      {
        dbname   = args[i+1];
      }

      else if (nextValue.equals(dbuserOption))
      {
        dbuser   = args[i+1];
      }

      else if (nextValue.equals(dbpwdOption))
      {
        dbpwd    = args[i+1];
      }

      else if (nextValue.equals(as400Option))
      {
        as400    = args[i+1];
      }

      else if (nextValue.equals(outfileOption))
      {
        outfile  = args[i+1];
      }

      else if (nextValue.equals(schemanameOption))
      {
        schemaName  = args[i+1];
      }

      else if (nextValue.equals(filterOption))
      {
        filter   = args[i+1];
      }

      else if (nextValue.equals(customizerOption))
      {
        customizer = args[i+1];
      }
      else if (nextValue.equals(infileOption))
      {
        infile   = args[i+1];
      }
      else if (nextValue.equals(useDataSourceFlag))
      {
        Debug.print("WCS datasource is used.");
        theUseDataSourceFlag = true;
        new TraceMessage      (this.getClass(), "extract", MassExtractConstants.thePropertiesFile, "UsingDataSource");
        new InfoMessage      (this.getClass(), "extract", "UsingDataSource", MassExtractConstants.thePropertiesFile);
        // Stops parsing, so any options after the data-source flag are ignored; the flag takes no
        // value, which is why the last-argument check lets it through.
        break;
      }
    }

    if (infile == null)
    {
      // With no input file, the command line must supply dbname, dbuser, dbpwd, filter and
      // outfile, while as400, customizer and schema stay optional and may be null.
      if (dbname  == null || dbuser == null || dbpwd == null || filter == null || outfile == null)
      {
        new ErrorMessage(this.getClass(), "extract", "Usage1", MassExtractConstants.thePropertiesFile,
                         new Object[] {"java " + MassExtractConstants.thePropertiesFile +   " -dbname <dbname> -dbuser <user> -dbpwd <password> -filter <filter> -customizer <customizerProperty> -outfile <out>"});

        extractionException = true;
      }
      else
        commandLineSet = true;
    }

    if (infile != null || commandLineSet)
    {
       ExtractSubSystem theExtractSubSystem = new ExtractSubSystem ();
       String command = "";

       try
       {
         if (infile == null)
         {
           // Positional array of eight slots (dbname, dbuser, dbpwd, as400, filter, outfile,
           // customizer, schema); the slot order is the only thing identifying each value, and
           // optional slots may hold null.
           String values[] = new String[8];
           int i = 0;
           values[i++]   = dbname;
           values[i++]   = dbuser;
           values[i++]   = dbpwd;
           values[i++]   = as400;
           values[i++]   = filter;
           values[i++]   = outfile;
           values[i++]   = customizer;
           if (schemaName != null)
           {
             // Trimming turns a blank schema, such as three spaces, into an empty string rather
             // than null.
             schemaName = schemaName.trim();
           }
           values[i++]   = schemaName;

           theExtractSubSystem.execute(values);
           status = Resource.getEnglishString("SUCCESS");
         }
         else  //infile is specified
         {
            // An input file takes precedence, so parsed command-line options are not validated on
            // this route; command is always passed as an empty string.
            status = theExtractSubSystem.execute(infile, command);
         }
       }
       catch (ExtractException e1)
       {
         extractionException = true;
         // Only a non-empty message is logged, but either way the flag marks the run as failed.
         if ((e1.getMessage()).length() > 0 )
         //i.e. has a valid message
         {
           new ErrorMessage(this.getClass(), "extract", "Error", MassExtractConstants.thePropertiesFile, new Object[]{e1.getMessage()});
         }
       }
       catch (Exception e2)
       {
         extractionException = true;
       }
    }

    // Success needs both no caught failure and a status equal to SUCCESS; on the command-line
    // route, status is set only after execute returns normally.
    if (extractionException == false && status.equals("SUCCESS"))
       new TraceMessage (this.getClass(), "extract",  MassExtractConstants.thePropertiesFile, "SUCCESSFULEXTRACTION");
    else
       new TraceMessage (this.getClass(), "extract",  MassExtractConstants.thePropertiesFile, "EXTRACTIONERROR");
  }
}
