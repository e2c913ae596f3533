package com.sytador.easylisteningspeaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.audiofx.Equalizer;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.sytador.easylisteningspeaker.components.MainActivity;
import com.sytador.easylisteningspeaker.components.RecordingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio.Booster;
import app.audio.RecordingBridge;

/**
 * Base of the tests: the host as AppStart gives it, the app's static state back at its start
 * values, and helpers to reach the pages and the services the app asks Android to start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.DeviceAudioRecord.class, AppTest.DeviceEqualizer.class})
public abstract class AppTest {

    public Application app;

    /**
     * A device's microphone: its minimum buffer is a whole number of frames, and a read blocks for
     * as long as the samples last (44100 Hz, 2 channels, 16 bits) and gives silence.
     */
    @Implements(AudioRecord.class)
    public static class DeviceAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 8192;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] audioData, int offset, int size, boolean blocking) throws InterruptedException {
            Thread.sleep(size * 1000L / 176400);
            return size;
        }
    }

    /** A device's equalizer: five bands centred on these frequencies, levels from -1500 to 1500 mB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Implementation
        protected short getBand(int milliHertz) {
            int[] centres = {60000, 230000, 910000, 3600000, 14000000};
            short band = 0;
            for (short i = 1; i < centres.length; i++) {
                if (Math.abs(centres[i] - milliHertz) < Math.abs(centres[band] - milliHertz)) band = i;
            }
            return band;
        }

        @Implementation
        protected short[] getBandLevelRange() {
            return new short[]{-1500, 1500};
        }
    }

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        AppStart.provideHost();
        Booster.BoosterState.effects.clear();
        Booster.BoosterState.gain = 0;
        Booster.service = null;
        RecordingBridge.service = null;
        RecordingBridge.RecordingSettings.bandGains = new int[]{50, 50, 50, 50, 50};
        RecordingBridge.RecordingSettings.bassBoostStrength = 0;
        RecordingBridge.RecordingSettings.virtualizerStrength = 0;
        RecordingBridge.RecordingSettings.echoCancelerEnabled = true;
        RecordingBridge.RecordingSettings.automaticGainControlEnabled = true;
        RecordingBridge.RecordingSettings.noiseSuppressorEnabled = true;
        RecordingBridge.RecordingSettings.saving = false;
        BillingClient.setSetupResponseCodeForTest(BillingClient.BillingResponseCode.OK);
        BillingClient.setSubscriptionsSupportedForTest(true);
        BillingClient.setPurchaseForTest(null);
    }

    public MainActivity startMain(int page) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("FRAGMENT", page);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Runs the recording service the app asked Android to start, as Android would. */
    public RecordingService runStartedRecordingService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started != null && started.getComponent().getClassName().equals(RecordingService.class.getName()));
        RecordingService service = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1).get();
        waitFor(service::isRecording);
        return service;
    }

    /** Stops the loopback and waits for its thread to let the service go, so no test outlives its own. */
    public static void stopLoopback(RecordingService service) {
        service.stopRecording();
        waitFor(shadowOf(service)::isStoppedBySelf);
    }

    /** Lets the main looper and the app's threads run until the condition holds, 5 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
