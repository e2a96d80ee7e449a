/*
 * Holds one store as Gson reads it from JSON: identity, position, distance, address parts, contact
 * details and a list of attributes. getFormattedAddress joins the address parts, getDistanceBucket
 * sorts the distance into a bucket index, and the attributes are turned into MapPinType keys or
 * checked for a heatsticks-only store. Equality and hashing cover identity, coordinates, distance
 * and address parts, but not contact fields, working hours or attributes.
 */
package com.brarera.iqos.map;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreLocation implements Serializable
{
  @SerializedName( "SystemName" )
  private String systemName;

  @SerializedName( "LocationTypeCode" )
  private String locationTypeCode;

  @SerializedName( "Address" )
  private String address;

  @SerializedName( "LocationGuid" )
  private String locationGuid;

  @SerializedName( "Latitude" )
  private double latitude;

  @SerializedName( "Longitude" )
  private double longitude;

  /**
   * Distance is the one field with a setter, so it can change after parsing. Because it takes part
   * in equals and hashCode, a store must not be changed while it is held in a hash set or map.
   */
  @SerializedName( "Distance" )
  private double distance;

  @SerializedName( "City" )
  private String city;

  @SerializedName( "Province" )
  private String province;

  @SerializedName( "Country" )
  private String country;

  @SerializedName( "Zip" )
  private String zip;

  @SerializedName( "WorkingHours" )
  private String workingHours;

  @SerializedName( "Mobile" )
  private String mobile;

  @SerializedName( "Phone" )
  private String phone;

  @SerializedName( "WebSite" )
  private String webSite;

  @SerializedName( "LocationAttributes" )
  private List<LocationAttribute> attributes;

  public double getDistance()
  {
    return distance;
  }

  public void setDistance( double distance )
  {
    this.distance = distance;
  }

  public String getSystemName()
  {
    return systemName;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public String getLocationGuid()
  {
    return locationGuid;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    // The class check uses getClass rather than instanceof, so a subclass instance never equals a
    // StoreLocation.
    if ( o == null || getClass() != o.getClass() ) return false;

    StoreLocation that = ( StoreLocation ) o;

    // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
    if ( Double.compare( that.latitude, latitude ) != 0 ) return false;
    if ( Double.compare( that.longitude, longitude ) != 0 ) return false;
    if ( Double.compare( that.distance, distance ) != 0 ) return false;
    if ( systemName != null ? !systemName.equals( that.systemName ) : that.systemName != null ) return false;
    if ( locationTypeCode != null ? !locationTypeCode.equals( that.locationTypeCode ) : that.locationTypeCode != null )
    {
      return false;
    }
    if ( address != null ? !address.equals( that.address ) : that.address != null ) return false;
    if ( locationGuid != null ? !locationGuid.equals( that.locationGuid ) : that.locationGuid != null ) return false;
    if ( city != null ? !city.equals( that.city ) : that.city != null ) return false;
    if ( province != null ? !province.equals( that.province ) : that.province != null ) return false;
    if ( country != null ? !country.equals( that.country ) : that.country != null ) return false;
    return zip != null ? zip.equals( that.zip ) : that.zip == null;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // Field order and nulls-as-zero match equals, so equal stores get equal hashes.
    result = systemName != null ? systemName.hashCode() : 0;
    result = 31 * result + ( locationTypeCode != null ? locationTypeCode.hashCode() : 0 );
    result = 31 * result + ( address != null ? address.hashCode() : 0 );
    result = 31 * result + ( locationGuid != null ? locationGuid.hashCode() : 0 );
    temp = Double.doubleToLongBits( latitude );
    // Folds the 64-bit pattern of the double into an int by XORing its two halves, the same result
    // Double.hashCode gives.
    result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
    temp = Double.doubleToLongBits( longitude );
    result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
    temp = Double.doubleToLongBits( distance );
    result = 31 * result + ( int ) ( temp ^ ( temp >>> 32 ) );
    result = 31 * result + ( city != null ? city.hashCode() : 0 );
    result = 31 * result + ( province != null ? province.hashCode() : 0 );
    result = 31 * result + ( country != null ? country.hashCode() : 0 );
    result = 31 * result + ( zip != null ? zip.hashCode() : 0 );
    return result;
  }

  public String getFormattedAddress()
  {
    StringBuilder address = new StringBuilder( "" );

    // Each part is skipped when it is null or empty, and a separator is added only when text
    // already precedes it. For example, address "Main St 1", zip "1000", city "Sofia", null
    // province and country "BG" give "Main St 1, 1000 Sofia, BG".
    if ( this.address != null && !"".equalsIgnoreCase( this.address ) )
    {
      address.append( this.address );
    }

    if ( zip != null && !"".equalsIgnoreCase( zip ) )
    {
      if ( !"".equalsIgnoreCase( address.toString() ) )
      {
        address.append( ", " );
      }

      address.append( zip );
    }

    if ( city != null && !"".equalsIgnoreCase( city ) )
    {
      if ( !"".equalsIgnoreCase( address.toString() ) )
      {
        // A non-null zip makes the separator before the city a space, so zip and city read as one
        // unit; a null zip gives a comma. An empty zip still counts as non-null, so address "A",
        // zip "" and city "C" give "A C".
        address.append( zip == null ? ", " : " " );
      }

      address.append( city );
    }

    if ( province != null && !"".equalsIgnoreCase( province ) )
    {
      if ( !"".equalsIgnoreCase( address.toString() ) )
      {
        address.append( ", " );
      }

      address.append( province );
    }

    if ( country != null && !"".equalsIgnoreCase( country ) )
    {
      if ( !"".equalsIgnoreCase( address.toString() ) )
      {
        address.append( ", " );
      }

      address.append( country );
    }

    // trim drops any spaces that the first or last part brings at the ends.
    return address.toString().trim();
  }

  public List<LocationAttribute> getAttributes()
  {
    return attributes;
  }

  public String getPhone()
  {
    return phone;
  }

  public String getWebSite()
  {
    return webSite;
  }

  public String getWorkingHours()
  {
    return workingHours;
  }

  private boolean parseFlag( String attributeValue )
  {
    // Boolean.parseBoolean is true only for "true" in any letter case; null and any other text
    // give false.
    return Boolean.parseBoolean( attributeValue );
  }

  public LatLng getLatLng()
  {
    // Builds a new LatLng from the stored coordinates on every call.
    return new LatLng( latitude, longitude );
  }

  private static boolean isTrueAttribute( LocationAttribute attribute ) {
    // Same rule as parseFlag: Boolean.valueOf gives TRUE only for "true" in any case, and FALSE
    // for null.
    return Boolean.valueOf( attribute.getValue() ).equals( Boolean.TRUE );
  }

  // Bucket index for the distance range
  public int getDistanceBucket()
  {
    // Ranges are half-open: 0 < d < 100 gives 5, [100, 500) gives 6, [500, 1000) gives 7 and
    // [1000, 1500) gives 8. Zero, negative values, 1500 and above, and NaN all fall to 9; for
    // example 750 gives 7 and 0 gives 9.
    if ( distance > 0 && distance < 100 )
    {
      return 5;
    }
    else if ( distance >= 100 && distance < 500 )
    {
      return 6;
    }
    else if ( distance >= 500 && distance < 1000 )
    {
      return 7;
    }
    else if ( distance >= 1000 && distance < 1500 )
    {
      return 8;
    }
    else
    {
      return 9;
    }
  }

  public Set<String> getAttributeKeys()
  {
    // A null or empty list yields Collections.emptySet, which cannot be modified. Otherwise the
    // result is a new HashSet.
    if ( attributes == null || attributes.isEmpty() )
    {
      return Collections.emptySet();
    }

    Set<String> keys = new HashSet<>();

    for ( LocationAttribute attribute : attributes )
    {
      // Attributes whose code is null are skipped.
      if ( attribute.getAttributeCode() != null )
      {
        for ( MapPinType type : MapPinType.values() )
        {
          // Codes match keys ignoring case, but the set stores the key as MapPinType spells it, so
          // "ISSHOP" stored as true would add the pin type's own spelling.
          if ( type.getKey().equalsIgnoreCase( attribute.getAttributeCode() ) )
          {
            if ( parseFlag( attribute.getValue() ) )
            {
              keys.add( type.getKey() );
            }

            // The search stops at the first matching pin type even when its flag is false, so a
            // false attribute adds nothing.
            break;
          }
        }
      }
    }

    return keys;
  }

  public boolean isHeatsticksOnly() {
    // With no attribute list, the store is not heatsticks-only.
    if ( attributes == null )
    {
      return false;
    }
    List<LocationAttribute> trueAttributes = Stream.of( attributes ).filter( (Predicate<LocationAttribute>) StoreLocation::isTrueAttribute ).collect( Collectors.toList() );
    // True only when exactly one attribute is true and its code is exactly "IsHeatsticks"; this
    // check is case-sensitive, unlike getAttributeKeys. With IsHeatsticks and one other attribute
    // both true, the count is 2 and the result is false.
    return trueAttributes.size() == 1 && trueAttributes.get( 0 ).getAttributeCode().equals( "IsHeatsticks" );
  }
}
