/*
 * Holds nine lowercase string keys, one per business kind. Compare them with equals, never with
 * ==.
 */
package com.evterel.common;

public class Constant {

  public static final String BUSINESS_AIRLINE = "airline";
  public static final String BUSINESS_CITY_LINE = "cityline";

  public static final String BUSINESS_TAXI = "taxi";
  public static final String BUSINESS_CARPOOL = "carpool";
  public static final String BUSINESS_RENTAL = "rental";
  public static final String BUSINESS_SPECIAL = "special";
  public static final String BUSINESS_CHARTERED = "chartered";
  /**
   * The value is "country" alone, so match against this constant rather than against the words in
   * its name.
   */
  public static final String BUSINESS_CITY_COUNTRY = "country";
  public static final String BUSINESS_CUSTOM = "custom";
}
