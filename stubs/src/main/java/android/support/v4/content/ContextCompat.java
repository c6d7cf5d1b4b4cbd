package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat: the permission check, handed to the platform.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context argContext, String argPermission) {
        return argContext.checkSelfPermission(argPermission);
    }
}
