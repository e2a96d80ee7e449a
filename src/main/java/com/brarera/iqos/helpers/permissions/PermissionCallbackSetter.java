/*
 * Lets a host take the listener that gets its next permission results.
 */
package com.brarera.iqos.helpers.permissions;

public interface PermissionCallbackSetter {
    void setPermissionCallback(PermissionResultListener callback);
}
