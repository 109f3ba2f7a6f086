package com.ibm.commerce.base.helpers;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Stand-in for the host server's JDBC helper, which cannot be had here: its one data source
 * connects to the JDBC URL, user and password given as the system properties
 * massextract.datasource.url, massextract.datasource.user and massextract.datasource.password.
 */
public class BaseJDBCHelper
{
  private static BasicDataSource theDataSource = null;

  public static synchronized DataSource getDataSource()
  {
    if (theDataSource == null)
    {
      theDataSource = new BasicDataSource();
      theDataSource.setUrl(System.getProperty("massextract.datasource.url"));
      theDataSource.setUsername(System.getProperty("massextract.datasource.user"));
      theDataSource.setPassword(System.getProperty("massextract.datasource.password"));
    }
    return theDataSource;
  }
}
