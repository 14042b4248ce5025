// Stand-in for sjj's permission library (com.sjianjun:permissionUtil, not served by any registry
// here): told once per requested permission.
package sjj.permission;

import sjj.permission.model.Permission;

public interface PermissionCallback {
    void onGranted(Permission permission);

    void onDenied(Permission permission);
}
