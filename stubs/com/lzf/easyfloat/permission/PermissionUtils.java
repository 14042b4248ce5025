// Stand-in for EasyFloat's permission check (com.lzf.easyfloat.permission.PermissionUtils): an
// app-level floating window needs the draw-over-other-apps permission.
package com.lzf.easyfloat.permission;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
