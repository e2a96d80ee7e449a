package com.brarera.iqos.map;

import java.io.Serializable;

/**
 * Root of the app's serialisable data models.
 */
public abstract class BaseModel implements Serializable
{
}
