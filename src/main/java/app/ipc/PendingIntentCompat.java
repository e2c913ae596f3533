/*
 * Holds PendingIntent.FLAG_MUTABLE on API 31 and later, otherwise 0; getActivityCompat passes its
 * flags through unchanged.
 */
package app.ipc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentCompat {

    public static final int mutableFlag;

    static {
        int flag = 0;
        // && binds tighter than ||, so the codename test only widens the API 30 case. A preview
        // whose codename is one letter from S to Z also gets the flag, while a multi-letter
        // codename does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Build.VERSION.CODENAME.length() == 1
                && Build.VERSION.CODENAME.charAt(0) >= 'S'
                && Build.VERSION.CODENAME.charAt(0) <= 'Z') {
            flag = PendingIntent.FLAG_MUTABLE;
        }
        mutableFlag = flag;
    }

    public static PendingIntent getActivityCompat(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

}
