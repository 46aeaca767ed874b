/*
 * Values PermissionUtil compares against before it decides to prompt.
 */
package com.welrilio.permission;

/**
 * How PermissionUtil asks for a permission. ONCSPASS: the player is asked once per process; a
 * permission already refused is reported refused again without asking.
 */
public enum RequestStrategy {
    ONCSPASS
}
