/*
 * Callback pair that a PermissionUtil request calls, with the caller's request code echoed back.
 */
package com.welrilio.permission;

/**
 * Receives the outcome of a PermissionUtil request, one call per permission.
 */
public abstract class AbsPermissionListener {

    public abstract void onGrantedPermission(int requestCode, String permission);

    public abstract void onDeniedPermission(int requestCode, String permission);
}
