/*
 * Loads the iqos-jni native library when first used and exposes two native static accessors.
 */
package com.brarera.iqossdk;

class JNIWrapperBridge {
	static {
		System.loadLibrary("iqos-jni");
	}

	public native static String f_8f8851c4449581e940ecb02399248507();
	public native static byte[] f_d8e31f7d6668d7514163dc9bc7dc3ee7();
}
