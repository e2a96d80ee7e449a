/*
 * Serializable attribute code and string value read by Gson; StoreLocation treats the value as a
 * true/false flag.
 */
package com.brarera.iqos.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationAttribute implements Serializable
{
  @SerializedName( "AttributeCode" )
  private String attributeCode;

  @SerializedName( "Value" )
  private String value;

  public String getAttributeCode()
  {
    return attributeCode;
  }

  public String getValue()
  {
    return value;
  }
}
