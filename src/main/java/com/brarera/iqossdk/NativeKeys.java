/*
 * Public entry points that forward to the package-private native bridge and return its string and
 * byte results.
 */
package com.brarera.iqossdk;

public class NativeKeys {
	public static String getKeyString() {
		return JNIWrapperBridge.f_8f8851c4449581e940ecb02399248507();
	}

	public static byte[] getKeyBytes() {
		return JNIWrapperBridge.f_d8e31f7d6668d7514163dc9bc7dc3ee7();
	}
}
