/*
 * Starts MainActivity through AppTest.startMain and checks its paging set-up and its route to
 * settings. The first test checks the premium configuration App applies at start. It then checks
 * that the pager's adapter yields the four page fragments in order with a matching tab count, and
 * that the FRAGMENT extra picks the first page shown. The second test clicks the recorder page's
 * settings button and follows the started intent into a real SettingsActivity, whose booster
 * switch writes App.settings at once.
 */
package com.sytador.easylisteningspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentPagerAdapter;

import com.sytador.easylisteningspeaker.components.MainActivity;
import com.sytador.easylisteningspeaker.components.SettingsActivity;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.audio2.BoosterFragment;
import app.audio2.RecorderFragment;
import app.audio2.VoiceFragment;
import app.audio2.VolumeControlFragment;

public class MainActivityTest extends AppTest {

    /** App configures premium; MainActivity pages the four screens and FRAGMENT = 3 opens the booster. */
    @Test
    public void startShowsTheFourPagesAndOpensTheBoosterPage() {
        // App's own start has already configured the premium SDK, so the SDK's main SKU must equal
        // the ph_main_sku string resource.
        assertEquals(app.getString(R.string.ph_main_sku), PremiumHelper.x.a().configuration.mainSku);
        assertEquals(MainActivity.class, PremiumHelper.x.a().configuration.mainActivityClass);

        MainActivity activity = startMain(0);
        Class<?>[] pages = {RecorderFragment.class, VolumeControlFragment.class, VoiceFragment.class, BoosterFragment.class};
        assertEquals(4, activity.tabs.getTabCount());
        for (int i = 0; i < pages.length; i++) {
            // Only the class each adapter position yields is compared.
            assertEquals(pages[i], ((FragmentPagerAdapter) activity.pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(app.getString(R.string.tab_booster), activity.tabs.getTabAt(3).getText());

        // A second activity started with FRAGMENT = 3 opens straight on the booster page.
        assertEquals(3, startMain(3).pager.getCurrentItem());
    }

    /** The settings button asks for an interstitial and opens SettingsActivity, whose switch is the booster setting. */
    @Test
    public void settingsButtonOpensTheBoosterSetting() {
        MainActivity activity = startMain(0);
        page(activity, RecorderFragment.class).getView().findViewById(R.id.btn_settings).performClick();
        // The interstitial request is only visible as a log line under the PremiumHelper tag, so
        // the test matches that line's prefix.
        assertTrue(ShadowLog.getLogsForTag("PremiumHelper").stream().anyMatch(log -> log.msg.startsWith("interstitial requested")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // The intent the main activity started is replayed into a real SettingsActivity, as
        // Android would do.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        CompoundButton boosterEnabled = settings.findViewById(R.id.switch_booster_enabled);
        // The switch starts on and agrees with App.settings. Unchecking it must turn the setting
        // off at once, with no separate save step.
        assertTrue(boosterEnabled.isChecked() && App.settings.isBoosterEnabled());
        boosterEnabled.setChecked(false);
        assertFalse(App.settings.isBoosterEnabled());
    }
}
