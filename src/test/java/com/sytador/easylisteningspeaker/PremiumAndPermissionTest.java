/*
 * Tests the premium facade and PermissionHelper against Robolectric's shadows. Premium calls are
 * observed through the lines the SDK logs under the PremiumHelper tag. premiumLog reads and clears
 * those lines, so each check sees only its own calls. The permission tests rewrite
 * Build.VERSION.SDK_INT to see which permissions apply at each API level. They also drive
 * requestWithRationale through activity.permissionLauncher, answering each request with answer and
 * inspecting the rationale or settings dialog through shownDialog.
 */
package com.sytador.easylisteningspeaker;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sytador.easylisteningspeaker.components.MainActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.audio.PermissionHelper;
import app.audio.PremiumFacade;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PremiumAndPermissionTest extends AppTest {

    /**
     * Returns the premium log and clears it, so the next read sees only lines logged after this
     * one.
     */
    private static List<String> premiumLog() {
        List<String> lines = ShadowLog.getLogsForTag("PremiumHelper").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return lines;
    }

    /** App.onCreate configures premium, and every facade call reaches the SDK. */
    @Test
    public void premiumCallsReachSdk() {
        assertEquals(app.getString(R.string.ph_main_sku), PremiumHelper.x.a().configuration.mainSku);
        assertEquals(MainActivity.class, PremiumHelper.x.a().configuration.mainActivityClass);
        MainActivity activity = startMain(0);
        // Clearing after start drops the lines logged while the activity started, leaving only the
        // facade calls below.
        ShadowLog.clear();
        PremiumFacade.openPaywall(activity, 7);
        PremiumFacade.showReviewPrompt(activity, "test");
        PremiumFacade.showOnboarding(activity);
        PremiumFacade.showBottomSheet(activity.getSupportFragmentManager());
        PremiumFacade.showOffer(activity);
        PremiumFacade.restorePurchases();
        PremiumFacade.openManageSubscriptions(activity);
        PremiumFacade.showSettingsScreen(activity);
        // canShowRate logs nothing, since the expected list has one line for each of the other
        // eight calls.
        assertFalse(PremiumFacade.canShowRate(activity));
        assertEquals(List.of("paywall requested, requestCode=7", "review prompt requested, source=test",
                "onboarding requested", "bottom sheet requested", "offer requested", "restore purchases requested",
                "manage subscriptions requested", "settings screen requested by MainActivity"), premiumLog());

        // contactSupport starts an ACTION_SENDTO intent instead of logging. Its mailto URI is
        // built from the ph_support_email resource.
        PremiumFacade.contactSupport(activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.ph_support_email), mail.getDataString());
    }

    /** Unpaid by default; purchasers are premium and get no interstitial calls. */
    @Test
    public void purchaseGatesInterstitials() {
        MainActivity activity = startMain(0);
        ShadowLog.clear();
        // With no purchase set, both facade checks are false, and both interstitial calls reach
        // the SDK and are logged.
        assertFalse(PremiumFacade.isPremiumPurchased() || PremiumFacade.isPremium());
        PremiumFacade.showInterstitial(activity);
        PremiumFacade.showInterstitialOnNextScreen(activity, 800);
        assertEquals(List.of("interstitial requested by MainActivity",
                "interstitial on next screen requested by MainActivity"), premiumLog());

        // Marking the purchase in the SDK makes both facade checks true. The same two interstitial
        // calls then log nothing at all.
        PremiumHelper.x.a().setPurchasedForTest(true);
        assertTrue(PremiumFacade.isPremiumPurchased() && PremiumFacade.isPremium());
        PremiumFacade.showInterstitial(activity);
        PremiumFacade.showInterstitialOnNextScreen(activity, 800);
        assertEquals(List.of(), premiumLog());
    }

    /** Missing permissions by API level; hasPermissions is all-or-nothing, true for none. */
    @Test
    public void missingPermissionsByApiLevel() {
        // With AppStart's grants nothing is missing, and the result is an empty array, not null.
        assertArrayEquals(new String[0], PermissionHelper.getMissingPermissions(app));
        shadowOf(app).denyPermissions(MainActivity.PERMISSIONS);
        assertArrayEquals(MainActivity.PERMISSIONS, PermissionHelper.getMissingPermissions(app));
        // SDK_INT is rewritten by reflection, and the finally block restores it so later tests see
        // the real level. Lowering the level shrinks the list: at 32 it holds RECORD_AUDIO and
        // BLUETOOTH_CONNECT, and at 30 just RECORD_AUDIO.
        int sdk = Build.VERSION.SDK_INT;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            assertArrayEquals(new String[]{RECORD_AUDIO, BLUETOOTH_CONNECT}, PermissionHelper.getMissingPermissions(app));
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            assertArrayEquals(new String[]{RECORD_AUDIO}, PermissionHelper.getMissingPermissions(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // An empty array counts as held. One missing permission among several makes the whole
        // check false.
        assertTrue(PermissionHelper.hasPermissions(app, new String[0]));
        assertTrue(PermissionHelper.hasPermissions(app, new String[]{RECORD_AUDIO}));
        assertFalse(PermissionHelper.hasPermissions(app, new String[]{RECORD_AUDIO, POST_NOTIFICATIONS}));
    }

    /** Held permissions run onGranted at once; a request answered with grants runs it too. */
    @Test
    public void requestRunsOnGranted() {
        MainActivity activity = startMain(0);
        // A one-element array lets the lambda count calls, since a captured local variable cannot
        // be reassigned.
        int[] granted = {0};
        PermissionHelper.requestWithRationale(activity, activity.permissionLauncher, count(granted));
        assertEquals(1, granted[0]);
        // With every permission held, onGranted runs at once and no permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).denyPermissions(RECORD_AUDIO);
        PermissionHelper.requestWithRationale(activity, activity.permissionLauncher, count(granted));
        // Answering the request with grants runs onGranted through onRequestPermissionsResult,
        // bringing the count to 2.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, granted[0]);
    }

    /** A denial shows the rationale dialog (its button asks again), or the settings dialog. */
    @Test
    public void deniedShowsRationaleOrSettings() {
        MainActivity activity = startMain(0);
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        int[] granted = {0};
        // With the rationale flag set, a denial shows the rationale dialog. Its positive button
        // must issue a new request object rather than leave the first one as the last request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        PermissionHelper.requestWithRationale(activity, activity.permissionLauncher, count(granted));
        answer(activity, PackageManager.PERMISSION_DENIED);
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        shownDialog(R.string.rationale_permission).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Clearing the rationale flag makes the next denial show the settings dialog. Its button
        // opens this app's details page through a package: URI.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = shownDialog(R.string.permanentlyDeniedmessage);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        // onGranted never ran on either denial path.
        assertEquals(0, granted[0]);
    }

    /**
     * Wraps the counter as a Kotlin Function0 returning Unit, the callback type
     * requestWithRationale takes here.
     */
    private static Function0<Unit> count(int[] calls) {
        return () -> {
            calls[0]++;
            return Unit.INSTANCE;
        };
    }

    /** Answers the last permission request with the one result for every permission. */
    private static void answer(MainActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every request must ask for the whole MainActivity.PERMISSIONS list, even when only
        // RECORD_AUDIO is denied.
        assertArrayEquals(MainActivity.PERMISSIONS, request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The results are handed to the activity's onRequestPermissionsResult directly. Idling
        // afterwards lets any work the callback posts, such as showing a dialog, run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog shownDialog(int message) {
        // Only the latest dialog is checked. Its message must equal the given string resource,
        // which is what tells the rationale dialog and the settings dialog apart.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
