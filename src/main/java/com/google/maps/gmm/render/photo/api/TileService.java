package com.google.maps.gmm.render.photo.api;

/**
 * Java side of a native tile service, bridged through SWIG.
 */
public class TileService {
  private long a;
  private boolean b;

  protected TileService(long cPtr, boolean cMemoryOwn) {
    this.b = cMemoryOwn;
    this.a = cPtr;
  }

  protected static long getCPtr(TileService obj) {
    return obj == null ? 0 : obj.a;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (a != 0) {
      if (b) {
        b = false;
        TileServiceSwigJNI.delete_TileService(a);
      }
      a = 0;
    }
  }

  public TileService() {
    this(TileServiceSwigJNI.new_Service(), true);
    TileServiceSwigJNI.TileService_director_connect(this, a, b, true);
  }

  /**
   * Passes a tile request to the native service.
   */
  public void request(TileRequest request) {
    TileServiceSwigJNI.TileService_request(a, this, TileRequest.a(request), request);
  }

  /**
   * Cancels the request for the given tile in the native service.
   */
  public void cancel(Tile queryTile) {
    TileServiceSwigJNI.TileService_cancel(a, this, queryTile == null ? null : queryTile.w());
  }

  protected void swigDirectorDisconnect() {
    b = false;
    delete();
  }
}
