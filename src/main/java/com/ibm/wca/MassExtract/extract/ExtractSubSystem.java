/*
 * Both entry points first parse the SQLX file and link each execute to its functionDef. The
 * options path builds one ConnectionService from the command-line values and the customizer file,
 * runs each execute's parameter-substituted body through its own DataExtractor, and collects every
 * row in one DOM document written to the outfile at the end. The infile path lets each execute run
 * itself and prints its document. Any failure leaves as ExtractException.
 */
package com.ibm.wca.MassExtract.extract;

import com.ibm.wca.MassExtract.sqlx.common.Utilities;
import com.ibm.wca.MassExtract.sqlx.elements.ExecuteElement;
import com.ibm.wca.MassExtract.sqlx.elements.FunctionDefElement;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;

/**
 * Runs the executes of an SQLX file: on the connection given by the command-line options, into
 * one output file, or each on its own connection, to standard output.
 */
public class ExtractSubSystem
{
  /**
   * @param values dbname, dbuser, dbpwd, as400, filter, outfile, customizer and schema name, in
   *        that order; as400, customizer and schema name may be null.
   */
  public void execute(String[] values) throws ExtractException
  {
    String customizer = values[6];
    Properties customizerProperties = new Properties();

    try
    {
      // Without a customizer the properties stay empty, so vendor, driver and URL reach
      // ConnectionService as null; a file lacking a key gives null for that one.
      if (customizer != null)
      {
        try (FileInputStream in = new FileInputStream(customizer))
        {
          customizerProperties.load(in);
        }
      }

      ConnectionService connectionService = new ConnectionService(values[0], values[1], values[2], values[3],
                                                                  customizerProperties.getProperty("DBVendorName"),
                                                                  customizerProperties.getProperty("JDBCDriver"),
                                                                  customizerProperties.getProperty("JDBCURL"),
                                                                  values[7]);
      // One document gathers the rows of every execute, in execute order.
      DocumentImpl document = new DocumentImpl();

      for (ExecuteElement execute : readExecutes(values[4]))
      {
        DataExtractor extractor = new DataExtractorImpl();
        extractor.setConnection(connectionService);
        // Values go into the SQL as plain text, not as bind parameters.
        extractor.setSelectString(execute.getParamDefElements().substitute(execute.getBodyElement().getBody()));
        DataCursor cursor = extractor.execute();
        Utilities.appendRows(document, cursor, execute.getSchemaEntity());
        cursor.close();
        extractor.close();
      }

      // Written only after every execute succeeded, so a failed run leaves no outfile.
      Utilities.writeFile(values[5], Utilities.asString(document));
    }
    catch (ExtractException e)
    {
      // Rethrown as is so the catch below does not wrap it twice.
      throw e;
    }
    catch (Exception e)
    {
      throw new ExtractException(e);
    }
  }

  /**
   * @param command blank-separated name=value pairs that override the parameters' values.
   * @return Resource's SUCCESS string.
   */
  public String execute(String infile, String command) throws ExtractException
  {
    try
    {
      for (ExecuteElement execute : readExecutes(infile))
      {
        // Trimmed, then split on runs of whitespace: " minId=2 " gives ["minId=2"], and a blank
        // command gives one empty string.
        execute.execute(command.trim().split("\\s+"));
        // Executes that produced no result set print nothing.
        if (execute.getResultSet() != null)
        {
          System.out.println(Utilities.asString(execute.getDocument()));
        }
      }
    }
    catch (Exception e)
    {
      throw new ExtractException(e);
    }
    return Resource.getEnglishString("SUCCESS");
  }

  /**
   * Reads the executes of an SQLX file in document order, each having inherited the functionDef
   * whose id it names.
   */
  private List<ExecuteElement> readExecutes(String fileName) throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.parse(fileName);

    Map<String, FunctionDefElement> functions = new HashMap<String, FunctionDefElement>();
    List<ExecuteElement> executes = new ArrayList<ExecuteElement>();

    // Only direct children of the root are read; since linking waits until all are read, an
    // execute may come before its functionDef.
    for (Node node = parser.getDocument().getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling())
    {
      if (node.getNodeName().equals(FunctionDefElement.FUNCTION))
      {
        FunctionDefElement function = new FunctionDefElement((ElementImpl) node);
        // A later functionDef with the same id replaces the earlier one.
        functions.put(function.getId(), function);
      }
      else if (node.getNodeName().equals(ExecuteElement.EXECUTE))
      {
        executes.add(new ExecuteElement((ElementImpl) node));
      }
    }

    for (ExecuteElement execute : executes)
    {
      // An id that names no functionDef passes null to inherit.
      execute.inherit(functions.get(execute.getId()));
    }
    return executes;
  }
}
