// Stand-in for sjj's PermissionUtil (com.sjianjun:permissionUtil): asks for each runtime permission
// through AndPermission, the app's other permission library, and tells the callback per permission.
package sjj.permission.util;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;

import sjj.permission.PermissionCallback;
import sjj.permission.model.Permission;

public class PermissionUtil {

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        for (String name : permissions) {
            AndPermission.with(activity)
                    .runtime()
                    .permission(name)
                    .onGranted(granted -> callback.onGranted(new Permission(name, true)))
                    .onDenied(denied -> callback.onDenied(new Permission(name, false)))
                    .start();
        }
    }
}
