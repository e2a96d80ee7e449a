/*
 * Describes a media item that is identified by its guid, ordered by sortOrder and offered through
 * the Media interface. The id constructor fills in a default extension, MIME type and relative
 * path built from the guid. getImage wraps the item in a new MediaSource, and getVideoUrl hands
 * back the name. Equality and hashing come from KeyedItem, which compares guids.
 */
package com.brarera.iqos.map;

import com.obdefen.support.task.DynamicImageSource;
import com.brarera.iqos.helpers.media.MediaSource;
import com.brarera.iqos.main.adapters.media.Media;

public class ImageResource extends KeyedItem implements Media, Comparable
{
  String guid;

  String name;

  int sortOrder;

  private boolean cached;

  public ImageResource()
  {
    setCached( false );
  }

  public ImageResource( String id )
  {
    setGuid( id );

    setExtension( extensionFor( ImageType.IMAGE_UNKNOWN ) );
    setMimeType( mimeTypeFor( ImageType.IMAGE_UNKNOWN ) );
    // For id "abc" the path is "Media(guid'abc')/$value".
    setPath( "Media(guid'" + id + "')/$value" );
    setCached( false );
  }

  protected static String extensionFor( ImageType imageType )
  {
    // Only IMAGE_JPG yields ".jpg"; IMAGE_PNG and IMAGE_UNKNOWN both give ".png".
    switch ( imageType )
    {
      case IMAGE_JPG:
        return ".jpg";
      default:
        return ".png";
    }
  }

  protected static String mimeTypeFor( ImageType imageType )
  {
    switch ( imageType )
    {
      case IMAGE_PNG:
        return "image/png";
      case IMAGE_JPG:
        return "image/jpeg";
      default:
        return "image/*";
    }
  }

  @Override
  public String getId()
  {
    return guid;
  }

  public void setCached( boolean cached )
  {
    this.cached = cached;
  }

  @Override
  public int compareTo( Object o )
  {
    if ( o instanceof ImageResource )
    {
      // Sorts ascending by sortOrder, so 2 versus 5 gives -3.
      return sortOrder - ( ( ImageResource ) o ).sortOrder;
    }

    // Any other object makes this item compare as smaller.
    return -1;
  }

  @Override
  public DynamicImageSource getImage()
  {
    return new MediaSource( this );
  }

  @Override
  public String getVideoUrl()
  {
    return getName();
  }

  public enum ImageType
  {
    IMAGE_UNKNOWN, IMAGE_PNG, IMAGE_JPG
  }

  // region Getters and Setters
  public void setName( String name )
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setGuid( String guid )
  {
    this.guid = guid;
  }


  // endregion
}
