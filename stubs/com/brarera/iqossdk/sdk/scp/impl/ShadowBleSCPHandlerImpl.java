// Stand-in for the native library iqos-jni (BleSCPHandlerImpl's natives), as a Robolectric shadow.
package com.brarera.iqossdk.sdk.scp.impl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creates and frees the native SCP handler: a handle bound to the simulated device at the
 * handler's address. SCP channel data is left to the simulated device; nothing is decoded.
 */
@Implements(BleSCPHandlerImpl.class)
public class ShadowBleSCPHandlerImpl {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long f_05e27c7fa94110f323b07e6e641ccec5(String handlerName) {
        return ShadowSCPAPIWrapper.open(handlerName);
    }

    @Implementation
    protected void f_35fa14de9ae631fe1ad74c9245f11f36(long handle) {
        ShadowSCPAPIWrapper.close(handle);
    }

    @Implementation
    protected void f_j74m64de9ae6g7re1ad74c9245f11f36(long handle, byte[] bytes, String characteristicId) {
    }
}
