/*
 * Holds the error text that Gson reads from a JSON "Message" field.
 */
package com.brarera.iqos.map;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse
{
  @SerializedName( "Message" )
  private String message;

  public String getMessage()
  {
    return message;
  }
}
