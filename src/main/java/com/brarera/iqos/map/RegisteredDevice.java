/*
 * Holds one registered device as Gson reads it from JSON. Product, serial number, parent,
 * registration time and status are all kept as strings, and the JSON key for each field is given
 * by its SerializedName. Only read access is offered.
 */
package com.brarera.iqos.map;

import com.google.gson.annotations.SerializedName;

public class RegisteredDevice
{
  @SerializedName( "CodentifyID" )
  private String codentifyId;

  /**
   * Boxed, so a missing IsBLEDevice key leaves null rather than false.
   */
  @SerializedName( "IsBLEDevice" )
  private Boolean bleDevice;

  @SerializedName( "ParentProductID" )
  private String parentProductId;

  @SerializedName( "ParentCodentifyID" )
  private String parentCodentifyId;

  @SerializedName( "ProductKey" )
  private String productKey;

  @SerializedName( "ProductID" )
  private String productId;

  @SerializedName( "ProductName" )
  private String productName;

  @SerializedName( "DeviceType" )
  private String deviceType;

  @SerializedName( "DeviceSerialNumber" )
  private String deviceSerialNumber;

  /**
   * Kept as the raw string; no date parsing happens here.
   */
  @SerializedName( "RegisteredOn" )
  private String registeredOn;

  @SerializedName( "Status" )
  private String status;

  @SerializedName( "StatusMessage" )
  private String statusMessage;

  @SerializedName( "PairingStatus" )
  private String pairingStatus;

  public String getProductKey()
  {
    return productKey;
  }

  public String getCodentifyId()
  {
    return codentifyId;
  }

  public boolean isBleDevice()
  {
    // Null counts as false, so callers get a plain boolean without a null check.
    return Boolean.TRUE.equals( bleDevice );
  }

  public String getProductId()
  {
    return productId;
  }

  public String getParentProductId()
  {
    return parentProductId;
  }

  public String getDeviceSerialNumber()
  {
    return deviceSerialNumber;
  }

  public String getParentCodentifyId()
  {
    return parentCodentifyId;
  }

  public String getProductName()
  {
    return productName;
  }

  public String getStatus()
  {
    return status;
  }

  public String getStatusMessage()
  {
    return statusMessage;
  }

  public String getRegisteredOn()
  {
    return registeredOn;
  }
}
