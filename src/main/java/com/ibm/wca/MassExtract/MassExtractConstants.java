/*
 * Shared constants; thePropertiesFile is the resource name given to each log message in Extractor
 * and ConnectionService.
 */
package com.ibm.wca.MassExtract;

public class MassExtractConstants
{
  public static final String thePropertiesFile      = "com.ibm.wca.MassExtract.Extract";
  public static final String theParameterNamePrefix = ":";
}
