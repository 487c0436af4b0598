package com.brivaren.common.permission;

import java.util.List;

/**
 * Result of a permission request.
 */
public interface OnPermissionCallback {

    /**
     * @param permissions the granted ones
     * @param all         whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the denied ones
     * @param never       whether the system will not ask again (only the settings page can grant)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
