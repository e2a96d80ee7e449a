/*
 * Plain pair of key and value strings, read through getters.
 */
package com.brarera.iqos.map;

public class KeyValue
{
  private String key;

  private String value;

  public String getKey()
  {
    return key;
  }

  public String getValue()
  {
    return value;
  }
}
