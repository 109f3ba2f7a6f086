package com.ibm.commerce.base.helpers;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Stand-in for the host server's JDBC helper, which cannot be had here: its data source connects
 * to the JDBC URL, user and password given as the system properties massextract.datasource.url,
 * massextract.datasource.user and massextract.datasource.password.
 */
public class BaseJDBCHelper
{
  public static DataSource getDataSource()
  {
    BasicDataSource dataSource = new BasicDataSource();
    dataSource.setUrl(System.getProperty("massextract.datasource.url"));
    dataSource.setUsername(System.getProperty("massextract.datasource.user"));
    dataSource.setPassword(System.getProperty("massextract.datasource.password"));
    return dataSource;
  }
}
