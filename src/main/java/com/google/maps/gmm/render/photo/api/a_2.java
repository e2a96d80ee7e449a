package com.google.maps.gmm.render.photo.api;

/**
 * Helper class to parse a byte array into an AreaConnectivityRequest
 * proto.
 */
final class a_2 {
  /**
   * Parse the byte array as an AreaConnectivityRequest proto. Return null if
   * the array is null or empty, or cannot be parsed as an AreaConnectivityRequest.
   */
  public static AreaConnectivityRequest a(byte[] parent) {
    if (parent == null || parent.length == 0) {
      return null;
    }

    try {
      AreaConnectivityRequest request = AreaConnectivityRequest.a(parent);
      return request;
    } catch (Throwable e) {
      return null;
    }
  }
}
