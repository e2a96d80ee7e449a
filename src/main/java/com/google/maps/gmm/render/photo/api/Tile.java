/*
 * Defines a message type with three int fields and one nested e field, each tracked by a bit in
 * e_4, built on the generic base ah. The static block creates the shared instance j, which
 * a(byte[]) passes to ah.a for parsing and from which a_2 builders start. Writing with a(v) and
 * sizing with a() go through the fields in the same order. a(d, Object, Object) dispatches on the
 * ordinal of d, and one of its cases runs the loop that reads fields from input.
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

public final class Tile extends ah<Tile, Tile.a_2>
    implements bq {

  private static final Tile j;
  private static volatile bx<Tile> k;
  /**
   * Presence bits: 1 marks f, 2 marks g, 4 marks h and 8 marks i. A field is written or counted
   * only when its bit is set.
   */
  private int e_4;
  private int f;
  private int g;
  private int h;
  private e i;

  private Tile() {
  }

  public static Tile a(byte[] data)
      throws ar {
    return ah.a(j, data);
  }

  @Override
  public final void a(v output) throws IOException {
    if ((this.e_4 & 0x1) == 1) {
      output.c(1, this.f);
    }
    if ((this.e_4 & 0x2) == 2) {
      output.c(2, this.g);
    }
    if ((this.e_4 & 0x4) == 4) {
      output.c(3, this.h);
    }
    if ((this.e_4 & 0x8) == 8) {
      // When bit 8 is set but i is null, the shared default e.b() is written in its place; sizing
      // uses the same substitution.
      output.a(4, this.i == null ? e.b() : this.i);
    }
    this.c_3.a(output);
  }

  @Override
  public final int a() {
    // d_3 caches the size, with -1 meaning not yet computed. The first call adds up the flagged
    // fields and c_3, then stores the total.
    int size = this.d_3;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((this.e_4 & 0x1) == 1) {
      size += v.g(1, this.f);
    }
    if ((this.e_4 & 0x2) == 2) {
      size += v.g(2, this.g);
    }
    if ((this.e_4 & 0x4) == 4) {
      size += v.g(3, this.h);
    }
    if ((this.e_4 & 0x8) == 8) {
      size += v.c(4, this.i == null ? e.b() : this.i);
    }
    size += this.c_3.f();
    this.d_3 = size;
    return size;
  }

  @Override
  protected final Object a(d method, Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0: 
        return j;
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
            // Tags 8, 16, 24 and 34 divided by eight give fields 1 to 4, the same numbers the
            // writer uses. Tag 0 ends the loop.
            int tag = input.a();
            switch (tag) {
              case 0: 
                done = true;
                break;
              case 8: 
                this.e_4 |= 1;
                this.f = input.l();
                break;
              case 16: 
                this.e_4 |= 2;
                this.g = input.l();
                break;
              case 24: 
                this.e_4 |= 4;
                this.h = input.l();
                break;
              case 34: 
                e.a_2 subBuilder = null;
                // When field 4 was already read, the earlier value is first loaded into a builder.
                // The newly read value is then applied to that builder, and the builder's result
                // is kept.
                if ((this.e_4 & 0x8) == 8) {
                  ah.a_2 builder = (ah.a_2) this.i.a(ah.d.NEW_BUILDER, null, null);
                  builder.a(this.i);
                  subBuilder = (e.a_2) builder;
                }
                this.i = input.a(e.b(), extensionRegistry);
                if (subBuilder != null)
                {
                  subBuilder.a(this.i);
                  this.i = ((e) subBuilder.m());
                }
                this.e_4 |= 8;
                break;
              default: 
                // Any other tag goes to the base a(tag, input), and a false result ends the loop.
                if (!a(tag, input)) {
                  done = true;
                }
                break;
            }
          } catch (ar e) {
            // Both failure kinds leave as a RuntimeException. An IOException is first wrapped in
            // an ar that carries its message.
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(new ar(e.getMessage()).a(this));
          }
        }
        break;
      case 4: 
        return null;
      case 5: 
        return new Tile();
      case 6: 
        return new Tile.a_2((byte) 0);
      case 7: 
        break;
      case 8: 
        // Double-checked locking: because k is volatile, the unlocked read sees a fully built
        // object.
        if (k == null) {
          synchronized (Tile.class) {
            if (k == null) {
              k = new com.google.android.m4b.maps.bw.d<>(j);
            }
          }
        }
        return k;
      default: 
        throw new UnsupportedOperationException();
    }
    // Ordinals 3 and 7 break out to here and return j.
    return j;
  }

  @Override
  protected final Object c() {
    Object[] info = { "", "", "", "", "" };
    return a(j, "", info);
  }

  static {
    Tile instance = new Tile();
    j = instance;
    instance.x();
    ah.a(Tile.class, j);
  }

  public static final class a_2
      extends ah.a_2<Tile, Tile.a_2>
      implements bq {

    private a_2() {
      super(Tile.j);
    }

    a_2(byte paramByte) {
      this();
    }
  }
}
