/*
 * Immutable holder of three strings that are set once in the constructor and read back through
 * getters. Nothing checks them, so any of the three may be null.
 */
package com.brarera.iqos.map;

import java.io.Serializable;

/**
 * An id with the title and description shown for it.
 */
public class LabeledItem implements Serializable
{
  private final String id;

  private final String title;

  private final String description;

  public LabeledItem( String id, String title, String description )
  {
    this.id = id;
    this.title = title;
    this.description = description;
  }

  public String getId()
  {
    return id;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }
}
