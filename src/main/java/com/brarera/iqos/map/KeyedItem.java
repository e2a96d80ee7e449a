/*
 * Base for items that carry a file extension, a MIME type and a path, and whose identity is the
 * string from the subclass's getId. Two KeyedItems are equal when their ids match, and an item
 * also equals a String equal to its id. hashCode uses the id so that it agrees with equals.
 */
package com.brarera.iqos.map;

public abstract class KeyedItem extends BaseModel
{
  String extension;

  String mimeType;

  String path;

  public void setPath( final String path )
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  public void setMimeType( final String mimeType )
  {
    this.mimeType = mimeType;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public void setExtension( final String extension )
  {
    this.extension = extension;
  }

  public String getExtension()
  {
    return extension;
  }

  public abstract String getId();

  @Override
  public boolean equals( Object other )
  {
    if ( other instanceof KeyedItem )
    {
      return getId().equals( ( ( KeyedItem ) other ).getId() );
    }

    if ( other instanceof String )
    {
      return getId().equals( other );
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return getId().hashCode();
  }
}
