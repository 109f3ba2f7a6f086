/*
 * Both methods read the same base bundle and differ only in locale; the element and attribute
 * names of the SQLX classes come from getEnglishString. A missing key throws
 * MissingResourceException.
 */
package com.ibm.wca.MassExtract.extract;

import com.ibm.wca.MassExtract.MassExtractConstants;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads options, names and message texts from the bundle that the log messages also use.
 */
public class Resource
{
  /**
   * For values the program compares or passes to the database, which must not vary with locale.
   */
  public static String getEnglishString(String key)
  {
    return ResourceBundle.getBundle(MassExtractConstants.thePropertiesFile, Locale.ENGLISH).getString(key);
  }

  /**
   * For texts shown to the user, in the default locale.
   */
  public static String getResourceString(String key)
  {
    return ResourceBundle.getBundle(MassExtractConstants.thePropertiesFile).getString(key);
  }
}
