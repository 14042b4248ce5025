// Stand-in for sjj's permission library (com.sjianjun:permissionUtil, not served by any registry
// here; obfuscated in the app as k.a.a): told once per requested permission.
package sjj.permission;

import sjj.permission.model.Permission;

public interface PermissionCallback {
    void onGranted(Permission permission);

    void onDenied(Permission permission);
}
