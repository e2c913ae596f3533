/*
 * Gathers the app's calls into the PremiumHelper library and related classes behind static entry
 * points. configurePremium assembles the library configuration and hands it, with the Application,
 * to PremiumHelper.x.b. That configuration covers layouts, the main activity, ad unit IDs, support
 * settings and SKU and link strings. Most other methods null-check their arguments and pass them
 * on to d_2 or PremiumHelper.x. The two interstitial methods skip that call when
 * isPremiumPurchased returns true. buildAdConfig and buildSupportConfig are instance methods,
 * reached through INSTANCE.
 */
package app.audio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;
import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import ed.j_2;
import ed.m_2;

import timber.log.Timber;

import rc.d_2;

import tc.b_2;

public final class PremiumFacade {

    public static final PremiumFacade INSTANCE = new PremiumFacade();

    /**
     * Reads d_2.d(), while isPremium reads PremiumHelper.x.a().Y(). Only this one gates the
     * interstitial methods.
     */
    public static final boolean isPremiumPurchased() {
        return d_2.d();
    }

    public static final void configurePremium(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        
        // Registers three layouts and MainActivity.class on the builder, along with the support
        // and ad configurations built by the methods at the end of this class.
        PremiumHelperConfiguration.a_2 configuration = new PremiumHelperConfiguration.a_2(false)
                .j(INSTANCE.buildSupportConfig(application))
                .s(R.layout.activity_start_like_a_pro).l(R.layout.activity_relaunch).k(R.layout.activity_relaunch_one_time).g(MainActivity.class).a(INSTANCE.buildAdConfig(application))
                .u(false);

        // o and q are static and return a builder, so the result is reassigned each time and later
        // steps continue on the returned builder.
        configuration = PremiumHelperConfiguration.a_2.o(
                configuration,
                120L, 
                null, 
                2, 
                null);

        configuration = PremiumHelperConfiguration.a_2.q(
                configuration,
                20L, 
                null, 
                2, 
                null);

        // The finished configuration is the result of e(), taken after the SKU, terms link and
        // privacy link strings are read from application and set.
        PremiumHelper.x.b(
                application, 
                configuration.h(true)
                        .f(application.getString(R.string.ph_main_sku))
                        .t(application.getString(R.string.ph_terms_link))
                        .i(application.getString(R.string.ph_privacy_policy_link)).r(false)
                        .e()
        );
    }

    public static final boolean isPremium() {
        return PremiumHelper.x.a().Y();
    }

    /**
     * requestCode is passed through unchanged, next to the fixed -1.
     */
    public static final void openPaywall(AppCompatActivity appCompatActivity, int requestCode) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "appCompatActivity");
        
        d_2.f(
                appCompatActivity,
                -1,
                requestCode,
                null,
                8,
                null
        );
    }

    public static final boolean canShowRate(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        
        return d_2.g(activity);
    }

    public static final void contactSupport(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        d_2.b_2.a(activity, activity.getString(R.string.ph_support_email), activity.getString(R.string.ph_support_email_vip));
    }

    public static final void restorePurchases() {
        d_2.b_2.b();
    }

    public static final void openManageSubscriptions(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        d_2.b_2.c(activity);
    }

    public static final void showSettingsScreen(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        PremiumHelper.x.a().h0(activity);
    }

    /**
     * Logs the activity's simple class name before the purchase check, so the attempt is logged
     * even when the call is skipped.
     */
    public static final void showInterstitial(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        
        Timber.d("InterstitialAd: showInterstitialAd(): Activity=%s", 
                activity.getClass().getSimpleName());
        
        if (!isPremiumPurchased()) {
            d_2.a_2.a(activity, null);
        }
    }

    /**
     * Uses the same purchase gate as showInterstitial, but calls d_2.a_2.b with the activity.
     */
    public static final void showInterstitialOnNextScreen(Activity activity, int delay) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        
        Timber.d("InterstitialAd: showInterstitialAdOnNextActivity(): Activity=%s",
                activity.getClass().getSimpleName());
        
        if (!isPremiumPurchased()) {
            d_2.a_2.b(activity);
        }
    }

    /**
     * source must be non-null and is forwarded unchanged.
     */
    public static final void showReviewPrompt(Activity activity, String source) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(source, "source");
        
        d_2.i(
                activity, 
                source, 
                0, 
                4, 
                null
        );
    }

    public static final void showOnboarding(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        d_2.j(activity);
    }

    public static final void showBottomSheet(FragmentManager fragmentManager) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
        
        d_2.l(
                fragmentManager, 
                0, 
                null, 
                null, 
                14, 
                null
        );
    }

    public static final void showOffer(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "appCompatActivity");
        
        d_2.m(appCompatActivity);
    }

    /**
     * Reads six ad unit IDs from string resources, one per builder method, and builds the
     * configuration. context is used only for these strings.
     */
    public final AdManagerConfiguration buildAdConfig(Context context) {
        return new AdManagerConfiguration.Builder(null, null, null, null, null, null, null, null, 255, null)
                .bannerAd(context.getString(R.string.ph_banner_ad_id))
                .interstitialAd(context.getString(R.string.ph_interstitial_ad_id))
                .rewardedAd(context.getString(R.string.ph_rewarded_ad_id))
                .nativeAd(context.getString(R.string.ph_native_ad_id))
                .exitBannerAd(context.getString(R.string.ph_exit_banner_ad_id))
                .exitNativeAd(context.getString(R.string.ph_exit_native_ad_id))
                .build();
    }

    /**
     * Combines fixed choices (STARS, VALIDATE_INTENT, the ph_cta_color colour, the value 3) with
     * two support labels read from context, then finishes with a().
     */
    public final j_2 buildSupportConfig(Context context) {
        return new j_2.a_2(null, null, null, null, null, null, null, 127, null)
                .d(b_2.f_2.STARS)
                .b(m_2.b_2.VALIDATE_INTENT)
                .c(new j_2.b_2.a_2(null, null, null, null, null, null, 63, null).b(R.color.ph_cta_color).a())
                .e(3)
                .f(context.getString(R.string.settings_customer_support))
                .g(context.getString(R.string.settings_vip_customer_support))
                .a();
    }

}
