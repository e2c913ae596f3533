/* Stand-in for the crash reporter: not served by any registry. Recorded throwables go to the log. */
package m7;

import android.util.Log;

public class g_2 {
    private static final String TAG = "CrashReport";
    private static final g_2 INSTANCE = new g_2();

    public static g_2 a() {
        return INSTANCE;
    }

    public void d(Throwable throwable) {
        Log.e(TAG, "recorded", throwable);
    }
}
