/*
 * Enumerates seven frontend kinds numbered 0 to 6, each carrying its number, which a() returns.
 * a(int) maps a number back to its constant and returns null for any other number; e's parser
 * relies on that null to reject unknown values. b() hands out the shared c instance h.
 */
package com.google.maps.gmm.render.photo.api;

import com.google.android.m4b.maps.bw.al;
import com.google.android.m4b.maps.bw.am;

public enum b
    implements al {
  FRONTEND_UNDEFINED(0),
  FRONTEND_ALLEYCAT(1),
  FRONTEND_FIFE(2),
  FRONTEND_FIFE_CONTENT(3),
  FRONTEND_LOCAL_TILED(4),
  FRONTEND_LOCAL(5),
  FRONTEND_MEDIA_GUESSABLE_FIFE(6);

  private final int i;

  public static b a(int number) {
    if (number == 0) {
      return FRONTEND_UNDEFINED;
    }
    if (number == 1) {
      return FRONTEND_ALLEYCAT;
    }
    if (number == 2) {
      return FRONTEND_FIFE;
    }
    if (number == 3) {
      return FRONTEND_FIFE_CONTENT;
    }
    if (number == 4) {
      return FRONTEND_LOCAL_TILED;
    }
    if (number == 5) {
      return FRONTEND_LOCAL;
    }
    if (number == 6) {
      return FRONTEND_MEDIA_GUESSABLE_FIFE;
    }
    return null;
  }

  public static am<b> b() {
    return h;
  }

  private static final am<b> h = new c();

  private b(int value) {
    this.i = value;
  }

  @Override
  public final int a() {
    return this.i;
  }

}
