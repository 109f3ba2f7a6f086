/*
 * Wraps a JDBC ResultSet as a DataCursor and reads each column as a String. setResultSet must be
 * called first, because every other method reads the stored result set or its cached metadata.
 * setNext advances rows, and getValue reads the current row by index or column name.
 */
package com.ibm.wca.MassExtract.extract;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DataCursorImpl implements DataCursor
{
  private ResultSet          theResultSet              = null;
  private ResultSetMetaData  theResultSetMetaData      = null;
  public DataCursorImpl()
  {}

	public ResultSetMetaData getResultSetMetaData() throws SQLException
	{
    return theResultSetMetaData;
  }

	/**
	 * Caches the metadata once here for the type, table, schema and count lookups.
	 */
	public void setResultSet(ResultSet resultSet) throws SQLException
	{
    theResultSet = resultSet;
    theResultSetMetaData = theResultSet.getMetaData();
  }

	public void close() throws SQLException
	{
    theResultSet.close();
  }

  public boolean setNext() throws SQLException
  {
    return theResultSet.next();
  }

	public String getValue(String columnName) throws SQLException
	{
    // findColumn maps the name to a 1-based index and throws SQLException for an unknown name,
    // whereas a bad index given directly yields null.
    int columnIndex = theResultSet.findColumn( columnName );

    return getData(columnIndex);
  }

	public String getValue(int columnIndex)
	{
    return getData(columnIndex);
  }

  /**
   * Binary columns are decoded with the platform default charset; SQL NULL and any error both give
   * null, so callers cannot tell them apart.
   */
  public String getData(int columnIndex)
  {
    String result = null;
    try
    {
       int columnType = theResultSetMetaData.getColumnType(columnIndex);

       if (columnType == Types.BINARY || columnType == Types.VARBINARY)
       {
          byte[] b = theResultSet.getBytes(columnIndex);
          if (b != null)
            result = new String (b);
       }
       else
          result = theResultSet.getString(columnIndex);
    }
    catch (Exception e)
    {
      // any failure leaves the result null
    }
    return result;
  }



  public String getColumnTypeName(int columnIndex) throws SQLException
  {
    return theResultSetMetaData.getColumnTypeName(columnIndex);
  }
  public String getOwnerTable(int columnIndex) throws SQLException
  {
    return theResultSetMetaData.getTableName(columnIndex);
  }
  public String getSchemaName(int columnIndex) throws SQLException
  {
    return theResultSetMetaData.getSchemaName(columnIndex);
  }

	public int getColumnCount() throws SQLException
	{
	  return theResultSetMetaData.getColumnCount();
  }

}
