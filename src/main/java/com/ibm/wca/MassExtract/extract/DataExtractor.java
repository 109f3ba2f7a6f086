package com.ibm.wca.MassExtract.extract;

import java.sql.SQLException;

/**
 *  A DataExtractor extracts the table data stored in
 *  a database. Each instance of DataExtractor is given a
 *  ConnectionService object through setConnection(ConnectionService)
 *  that gives it access to the database.
 *
 *  After being given the ConnectionService, a DataExtractor
 *  can extract data from the database.
 */
public interface DataExtractor
{
  /**
   *  Defines the select string that will be used for extracting values
   *  stored in the tables.
   *  @param selectString a select string that can be used to extract
   *         values from a table.
   */
	public abstract void setSelectString(String selectString);

  /**
   *  Gives the extractor access to the database.
   *  @param connectionService the connection to extract from.
   */
	public abstract void setConnection(ConnectionService connectionService);

  /**
   *  @return a cursor that can be used to traverse the results
   *	        of a SQL Select statement.
   */
	public abstract DataCursor execute () throws ExtractException;

  /**
   * Unlike execute, failures here come as SQLException rather than ExtractException, so callers
   * must handle both types.
   */
  public abstract void close() throws SQLException;

}
