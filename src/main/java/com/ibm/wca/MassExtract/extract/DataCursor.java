/*
 * Declares the row cursor that DataExtractor.execute returns: a caller calls setNext until it
 * gives false, reads the current row's columns by 1-based index with getValue, and calls close
 * when done, as ExtractSubSystem does after passing it to Utilities.appendRows.
 */
package com.ibm.wca.MassExtract.extract;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Traverses the rows of a SQL Select statement; column indexes start at 1.
 */
public interface DataCursor
{
  public abstract void setResultSet(ResultSet resultSet) throws SQLException;

  /**
   * Moves to the next row; false when there is none.
   */
  public abstract boolean setNext() throws SQLException;

  /**
   * @return the column's value in the current row as text, or null.
   */
  public abstract String getValue(int columnIndex);

  public abstract int getColumnCount() throws SQLException;

  public abstract ResultSetMetaData getResultSetMetaData() throws SQLException;

  public abstract String getOwnerTable(int columnIndex) throws SQLException;

  public abstract void close() throws SQLException;
}
