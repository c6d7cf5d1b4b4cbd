package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat: the runtime permission calls, handed to the
 * platform.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity argActivity, String argPermission) {
        return argActivity.shouldShowRequestPermissionRationale(argPermission);
    }

    public static void requestPermissions(Activity argActivity, String[] argPermissions, int argRequestCode) {
        argActivity.requestPermissions(argPermissions, argRequestCode);
    }
}
