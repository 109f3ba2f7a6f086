/*
 * Holds one JDBC connection and its metadata for extraction, opened in the constructor either from
 * the application data source, when Extractor's static flag is set, or from a driver class plus
 * URL. getSchemaForTable resolves a table's schema in three ways. A user-given schema wins;
 * otherwise IBM i systems use the instance name when metadata lists the table, and IBM or Oracle
 * databases run a resource-supplied query. Vendor names and the quote character also come from
 * Resource.
 */
package com.ibm.wca.MassExtract.extract;

import com.ibm.commerce.base.helpers.BaseJDBCHelper;
import com.ibm.wca.Logger.ErrorMessage;
import com.ibm.wca.Logger.InfoMessage;
import com.ibm.wca.Logger.TraceMessage;
import com.ibm.wca.MassExtract.Extractor;
import com.ibm.wca.MassExtract.MassExtractConstants;
import com.ibm.wcm.common.Debug;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionService
{
  private String            theDBVendorName   = null;
  private String            theDBDriverName   = null;
  private String            theDBURL          = null;
  private String            theDatabase       = null;
  private String            theUser           = null;
  private String            thePassword       = null;
  private String            theAS400Instance  = null;
  private String            theCustomizerFile = null;
  private Connection        theConnection     = null;
  private DatabaseMetaData  theDBMetaData     = null;
  /**
   * Static and public, so each constructor call overwrites it; it mirrors the vendor of the latest
   * instance for code that holds no instance.
   */
  public static      String theDBVendor       = "";
  private String            theUserSpecifiedSchema               = null;
  /**
   * True only when the given schema is the empty string, not when it is null.
   */
  private boolean           theEmptySchemaSpecified              = false;
  /**
   * Read once when the class loads; these resource values fix the IBM i vendor name compared in
   * isDBAS400 and the quote character used when building queries.
   */
  private static final String AS400              = Resource.getEnglishString("AS400");
  private static final String QUOTE              = Resource.getEnglishString("QUOTE");

  public ConnectionService(String constructDB, String constructUser,
                              String constructPwd, String constructAS400,
                              String dbVendorName,String dbDriverName,
                              String dbURLName, String userSpecSchema) throws ExtractException
  {
    theDatabase      = constructDB;
    theUser          = constructUser;
    thePassword      = constructPwd;
    theAS400Instance = constructAS400;

    theDBVendorName  = dbVendorName;
    theDBVendor      = theDBVendorName;
    theDBDriverName  = dbDriverName;
    theDBURL         = dbURLName;
    theUserSpecifiedSchema = userSpecSchema;

    // an empty user schema is recorded in a flag so that other places
    // can check for it consistently
    if (theUserSpecifiedSchema != null && theUserSpecifiedSchema.length() == 0)
    {
      theEmptySchemaSpecified = true;
    }

    // Connecting in the constructor means that a failed connection throws ExtractException and no
    // instance is returned.
    obtainConnection ();
  }

  public boolean isEmptySchemaSpecified()
  {
    return theEmptySchemaSpecified;
  }


  /**
   * Assigned by obtainConnection only after a connection exists, and reused for the IBM i table
   * lookup.
   */
  public DatabaseMetaData getDBMetaData()
  {
    return theDBMetaData;
  }

  public String getDBVendor()
  {
    return theDBVendorName;
  }

  /**
   * Looks up the Oracle vendor string on each call; the match ignores case.
   */
  public boolean isDBOracle()
  {
   String dbVendorORACLE = Resource.getEnglishString("dbVendorORACLE");
    return theDBVendorName.equalsIgnoreCase(dbVendorORACLE);
  }

  /**
   * Declares SQLException but only compares the vendor name with the AS400 resource string,
   * ignoring case.
   */
  public boolean isDBAS400()  throws SQLException
  {
    return theDBVendorName.equalsIgnoreCase(AS400);
  }

  // double each quote so the value cannot end the quoted literal
  private static String escapeQuotes(String value)
  {
    // A null value passes through, and with no quote string defined there is nothing to double;
    // otherwise a name containing one quote comes out with two in a row, so the closing quote
    // added by getSchemaForTable still ends the literal.
    if (value == null || QUOTE == null || QUOTE.length() == 0)
      return value;
    return value.replace(QUOTE, QUOTE + QUOTE);
  }

  /**
   * Returns the user schema, the instance name, a queried schema, or null when none is found or
   * the vendor is unknown. Search errors mostly yield null, but failures in next, close or
   * statement close propagate as SQLException.
   */
  public String getSchemaForTable(String tablename) throws SQLException, ExtractException
  {
  	String tableSchema = null;
  	
  	// Any non-null user schema is used as it is, including the empty string, without querying the
  	// database.
  	if (theUserSpecifiedSchema != null)
  	{
  		tableSchema = theUserSpecifiedSchema;
  	}
  	// If no user input schema...
  	else
  	{
      // If IBM i-based system...
      if (this.isDBAS400())
      {
        // Get Table schema data
        ResultSet tableSchemaDataRS = null;
    
        try {
          // Search Table   
          tableSchemaDataRS = theDBMetaData.getTables (null,null, tablename, null);
        } 
        catch (Exception e) { 
          // Catch any error here but allow tableSchema return null
        }

        // Return related schema if found...
        // (Schema may be null as is case when resultset has no rows).
        if (tableSchemaDataRS != null){
        	// Only the presence of a matching row matters; the catalog's schema column is never
        	// read.
        	if (tableSchemaDataRS.next()) {
            // For i based systems, schema data is based on associated db2 catalog. 
            // use theAS400Instance value as unique identifier
            tableSchema = theAS400Instance;
        	}
        	tableSchemaDataRS.close();
        }
      }
      else
      {
        Statement   statement    = null;
        try
        {
          statement    = getConnection().createStatement();					    					
    			
          String queryString = null;
    
          String DBVendorIBM = Resource.getEnglishString("dbVendorIBM");
          String DBVendorORACLE = Resource.getEnglishString("dbVendorORACLE");
          String DBSchemaQueryIBM = Resource.getEnglishString("ibmSchemaQuery");
          String DBSchemaQueryORACLE = Resource.getEnglishString("oracleSchemaQuery");
          
          if ( theDBVendorName.equalsIgnoreCase(DBVendorIBM) )
          {	 
    	
            // The query is the resource prefix followed by the quoted table name, so the prefix
            // must end where a quoted name literal belongs; quotes inside the name are doubled
            // first.
            queryString = DBSchemaQueryIBM + QUOTE;
            queryString += escapeQuotes(tablename);
            queryString += QUOTE;
    
          }
          else if (theDBVendorName.equalsIgnoreCase(DBVendorORACLE))
          {
            queryString = DBSchemaQueryORACLE + QUOTE;
            queryString += escapeQuotes(tablename);
            queryString += QUOTE;
          }
          else
          {	    	
            // Unknown vendors return null before any query runs, and the finally block still
            // closes the statement.
            return tableSchema;  // Return null if db type unknown,
    			                     // allowing consuming methods to take appropriate action
          }
      
    
          ResultSet results = statement.executeQuery(queryString);
    
          // If several rows come back, the loop keeps the schema from the last one.
          while (results.next()) 
          {				
            String schemaName = results.getString(1);
            tableSchema = schemaName.trim();
          }
    
          results.close();
        }
        catch(SQLException s)
        {
          // Catch any error here but allow tableSchema to return null		    				
        }
        finally
        {
          // Closing in finally releases the statement on the early return and after a caught
          // SQLException; a failure in close itself propagates.
          if (statement != null)
          {
            statement.close();
          }
        }
  		}
  	}
  	
    // Return schema, null or empty-string accordingly   	
    return tableSchema;
  }

  public Connection getConnection()
  {
    return theConnection;
  }

  /**
   * Does nothing once a connection exists. With no vendor name it logs DBInfoError, and any route
   * that leaves the connection null, including a missing driver or URL, ends in the
   * UNABLETOGETDBCONNECTION exception below.
   */
  protected void obtainConnection() throws ExtractException
  {
    if (theConnection == null)
    {
      if (theDBVendorName != null)
      {
        if (Extractor.theUseDataSourceFlag)
        {
          Debug.print("getting the connection from the ds");
          new TraceMessage(this.getClass(), "obtainConnection", MassExtractConstants.thePropertiesFile,  "UsingDataSource");
          new InfoMessage (this.getClass(), "obtainConnection", "UsingDataSource", MassExtractConstants.thePropertiesFile);

          try
          {
            // obtain WebSphere Commerce database connection
            javax.sql.DataSource ds = BaseJDBCHelper.getDataSource();
            theConnection = ds.getConnection();

            Debug.print("got the connection from the ds");
            new TraceMessage(this.getClass(), "obtainConnection", MassExtractConstants.thePropertiesFile,  "DataSourceSuccess");
            new InfoMessage (this.getClass(), "obtainConnection", "DataSourceSuccess", MassExtractConstants.thePropertiesFile);

          }
          catch (Exception e)
          {
             // A data-source failure is only printed; the null connection is then reported by the
             // check after this branch.
             Debug.print("exception while getting datasource" +  e);
          }
        }
        else if ((theDBDriverName != null) && (theDBURL != null))
        {
          Debug.print("getting the independant connection");
          new TraceMessage(this.getClass(), "obtainConnection", MassExtractConstants.thePropertiesFile, "NewDatabaseConnection");
          new InfoMessage (this.getClass(), "obtainConnection", "NewDatabaseConnection", MassExtractConstants.thePropertiesFile);
          try
          {
            // Loading the driver class by name and registering it lets DriverManager return
            // connections for theDBURL.
            Driver dbDriver = (Driver) Class.forName(theDBDriverName).newInstance();
            DriverManager.registerDriver(dbDriver);
            // The database name is appended directly to the URL, for example jdbc:db2: plus SAMPLE
            // gives jdbc:db2:SAMPLE, so the URL must end just before the name.
            theConnection = DriverManager.getConnection(theDBURL + theDatabase, theUser, thePassword);
          }
          catch(Exception e)
          {
            // Driver or connection errors become an ExtractException carrying only the original
            // message.
            throw new ExtractException(e.getMessage());
          }
        }
      }
      else
      {
        new ErrorMessage(this.getClass(), "extract", "DBInfoError", MassExtractConstants.thePropertiesFile, new Object[]{theCustomizerFile});
      }

      if (theConnection == null)
      {
        throw new ExtractException(Resource.getResourceString("UNABLETOGETDBCONNECTION"));
      }

      try
      {
        // Metadata is fetched once per connection and kept for getDBMetaData and
        // getSchemaForTable.
        theDBMetaData = theConnection.getMetaData();
      }
      catch(SQLException s)
      {
        throw new ExtractException(s);
      }
    }
  }

}
