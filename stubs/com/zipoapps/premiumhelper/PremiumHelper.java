/* Stand-in for the premium/ads SDK's main helper: not served by any registry. Keeps the
 * configuration and the purchase state; nothing is bought unless a test sets it. */
package com.zipoapps.premiumhelper;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class PremiumHelper {
    private static final String TAG = "PremiumHelper";

    public static final a_2 x = new a_2();

    public final Application application;
    public final PremiumHelperConfiguration configuration;
    public boolean purchased = false;

    public PremiumHelper(Application application, PremiumHelperConfiguration configuration) {
        this.application = application;
        this.configuration = configuration;
    }

    /**
     * True only after a test's own setPurchasedForTest(true).
     */
    public boolean Y() {
        return purchased;
    }

    /**
     * There is no settings screen of this SDK here, so nothing is opened.
     */
    public void h0(AppCompatActivity activity) {
        Log.i(TAG, "settings screen requested by " + activity.getClass().getSimpleName());
    }

    /**
     * Test-only: sets the purchase state read by Y() and rc.d_2.d().
     */
    public void setPurchasedForTest(boolean purchased) {
        this.purchased = purchased;
    }

    public static class a_2 {
        private PremiumHelper instance;

        /**
         * Makes a new instance holding the configuration; a new Application starts unpaid.
         */
        public void b(Application application, PremiumHelperConfiguration configuration) {
            instance = new PremiumHelper(application, configuration);
        }

        public PremiumHelper a() {
            if (instance == null) {
                throw new IllegalStateException("PremiumHelper is not initialised");
            }
            return instance;
        }
    }
}
