/*
 * Describes an update package as Gson reads it, with a package guid, system name and update time,
 * plus a File. Two packages are equal only when both guid and update time match, so the same guid
 * with a newer time counts as a different package. hashCode uses the same two fields so that it
 * agrees with equals.
 */
package com.brarera.iqos.map;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

import org.joda.time.DateTime;

public class UpdatePackage implements Serializable
{
  @SerializedName( "PackageGUID" )
  private String packageGuid;

  @SerializedName( "SystemName" )
  private String systemName;

  @SerializedName( "UpdateTS" )
  private DateTime updateTimestamp;

  private File file;

  public String getSystemName()
  {
    return systemName;
  }

  public DateTime getUpdateTimestamp()
  {
    return updateTimestamp;
  }

  public File getFile()
  {
    return file;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    UpdatePackage that = ( UpdatePackage ) o;

    // systemName and file take no part in equality.
    if ( packageGuid != null ? !packageGuid.equals( that.packageGuid ) : that.packageGuid != null ) return false;
    return updateTimestamp != null ? updateTimestamp.equals( that.updateTimestamp ) : that.updateTimestamp == null;
  }

  @Override
  public int hashCode()
  {
    int result = packageGuid != null ? packageGuid.hashCode() : 0;
    result = 31 * result + ( updateTimestamp != null ? updateTimestamp.hashCode() : 0 );
    return result;
  }
}
