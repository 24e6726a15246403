/* Stand-in for the Android Support Library's PermissionChecker (called by Dexter): hands on to the framework. */
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        // This stub checks only the permission. The support library can also return
        // PERMISSION_DENIED_APP_OP.
        return context.checkSelfPermission(permission);
    }
}
