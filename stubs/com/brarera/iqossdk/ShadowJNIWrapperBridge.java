// Stand-in for the key functions of the missing native library iqos-jni: a Robolectric shadow of
// JNIWrapperBridge that hands out a key and an alias made at random once per process.
package com.brarera.iqossdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.security.SecureRandom;
import java.util.UUID;

@DoNotInstrument
@Implements(className = "com.brarera.iqossdk.JNIWrapperBridge", isInAndroidSdk = false)
public class ShadowJNIWrapperBridge {
    private static final byte[] KEY = new byte[64];
    private static final String ALIAS = UUID.randomUUID().toString();

    static {
        new SecureRandom().nextBytes(KEY);
    }

    /** Replaces the static block that loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String f_8f8851c4449581e940ecb02399248507() {
        return ALIAS;
    }

    @Implementation
    protected static byte[] f_d8e31f7d6668d7514163dc9bc7dc3ee7() {
        return KEY.clone();
    }
}
