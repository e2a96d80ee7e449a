/*
 * Receives the permission names and grant results of one system request.
 */
package com.brarera.iqos.helpers.permissions;

public interface PermissionResultListener {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults);
}
