/*
 * Defines a message type with an int field f, which holds a number of b, and a string field g,
 * each tracked by a bit in e_4 and built on ah like Tile, which nests it. b() returns the shared
 * default instance h made in the static block, and Tile writes h when its own field is flagged but
 * null. Writing and sizing follow the presence bits. a(d, Object, Object) reads fields from input
 * and checks f against b before storing it.
 */
package com.google.maps.gmm.render.photo.api;

import com.google.android.m4b.maps.bw.ah;
import com.google.android.m4b.maps.bw.ar;
import com.google.android.m4b.maps.bw.bq;
import com.google.android.m4b.maps.bw.bx;
import com.google.android.m4b.maps.bw.r;
import com.google.android.m4b.maps.bw.v;
import com.google.android.m4b.maps.bw.y;

import java.io.IOException;

public final class e extends ah<e, e.a_2>
    implements bq {

  private static final e h;
  private static volatile bx<e> i;
  private String g;
  private int f;
  /**
   * Bit 1 marks f and bit 2 marks g; unflagged fields are neither written nor counted in the size.
   */
  private int e_4;

  public static e b() {
    return h;
  }

  @Override
  public final void a(v output) throws IOException {
    if ((this.e_4 & 0x1) == 1) {
      output.b(1, this.f);
    }
    if ((this.e_4 & 0x2) == 2) {
      output.a(2, this.g);
    }
    this.c_3.a(output);
  }

  @Override
  public final int a() {
    // Same size cache as Tile: -1 in d_3 means the total has not been computed yet.
    int size = this.d_3;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((this.e_4 & 0x1) == 1) {
      size += v.k(1, this.f);
    }
    if ((this.e_4 & 0x2) == 2) {
      size += v.b(2, this.g);
    }
    size += this.c_3.f();
    this.d_3 = size;
    return size;
  }

  @Override
  protected final Object a(d method, Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0: 
        return h;
      case 1: 
        return (byte) 1;
      case 2: 
        return null;
      case 3: 
        r input = (r) arg0;
        y extensionRegistry = (y) arg1;
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        boolean done = false;
        while (!done) {
          try {
            int tag = input.a();
            switch (tag) {
              case 0: 
                done = true;
                break;
              case 8: 
                // Only numbers that b.a recognises (0 to 6) are stored and flagged. Any other
                // number, such as 9, goes to super.a(1, value), and f and its bit keep whatever
                // they held before.
                int tmpValue = input.m();
                b value = b.a(tmpValue);
                if (value == null) {
                  super.a(1, tmpValue);
                } else {
                  this.e_4 |= 1;
                  this.f = tmpValue;
                }
                break;
              case 18: 
                // Tag 18 divided by eight is field 2, read here as a string.
                String stringValue = input.j();
                this.e_4 |= 2;
                this.g = stringValue;
                break;
              default: 
                if (!a(tag, input)) {
                  done = true;
                }
                break;
            }
          } catch (ar parseException) {
            throw new RuntimeException(parseException.a(this));
          } catch (IOException ioException) {
            throw new RuntimeException(new ar(ioException.getMessage()).a(this));
          }
        }
        break;
      case 4: 
        return null;
      case 5: 
        return new e();
      case 6: 
        return new e.a_2((byte) 0);
      case 7: 
        break;
      case 8: 
        // Double-checked locking on e.class; i is volatile so the unlocked read is sound.
        if (i == null) {
          synchronized (e.class) {
            if (i == null) {
              i = new com.google.android.m4b.maps.bw.d<>(h);
            }
          }
        }
        return i;
      default: 
        throw new UnsupportedOperationException();
    }
    // Ordinals 3 and 7 break out to here and return h.
    return h;
  }

  @Override
  protected final Object c() {
    Object[] info = { "", "", b.b(), "" };
    return a(h, "", info);
  }

  static {
    e instance = new e();
    h = instance;
    instance.x();
    ah.a(e.class, h);
  }

  private e() {
    // g starts non-null, so reading it before any parse gives a string rather than null.
    this.g = "";
  }

  public static final class a_2
      extends ah.a_2<e, e.a_2>
      implements bq {

    private a_2() {
      super(e.h);
    }

    a_2(byte paramByte) {
      this();
    }
  }
}
