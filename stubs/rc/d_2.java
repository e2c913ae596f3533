/* Stand-in for the premium/ads SDK's static entry points: not served by any registry.
 * There are no ads, paywall, rate or offer screens here, so those calls are only logged.
 * The purchase state is PremiumHelper's, which is unpaid unless a test sets it. */
package rc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.premiumhelper.PremiumHelper;

public final class d_2 {
    private static final String TAG = "PremiumHelper";

    public static boolean d() {
        return PremiumHelper.x.a().Y();
    }

    /**
     * Paywall: nothing to show here.
     */
    public static void f(AppCompatActivity activity, int source, int requestCode, String theme, int mask, Object unused) {
        Log.i(TAG, "paywall requested, requestCode=" + requestCode);
    }

    /**
     * No rate dialog exists here, so it can never be shown.
     */
    public static boolean g(Activity activity) {
        return false;
    }

    public static void i(Activity activity, String source, int delay, int mask, Object unused) {
        Log.i(TAG, "review prompt requested, source=" + source);
    }

    public static void j(Activity activity) {
        Log.i(TAG, "onboarding requested");
    }

    public static void l(FragmentManager fragmentManager, int theme, String source, Object callback, int mask, Object unused) {
        Log.i(TAG, "bottom sheet requested");
    }

    public static void m(AppCompatActivity activity) {
        Log.i(TAG, "offer requested");
    }

    public static final class a_2 {

        public static void a(Activity activity, Object callback) {
            Log.i(TAG, "interstitial requested by " + activity.getClass().getSimpleName());
        }

        public static void b(Activity activity) {
            Log.i(TAG, "interstitial on next screen requested by " + activity.getClass().getSimpleName());
        }
    }

    public static final class b_2 {

        /**
         * Opens a mail composer addressed to email.
         */
        public static void a(Activity activity, String email, String vipEmail) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no mail app for " + email);
            }
        }

        /**
         * No store here, so there is nothing to restore.
         */
        public static void b() {
            Log.i(TAG, "restore purchases requested");
        }

        public static void c(Activity activity) {
            Log.i(TAG, "manage subscriptions requested");
        }
    }
}
