/*
 * Drives MainActivity's volume page under Robolectric. Releasing a seek bar sets its AudioManager
 * stream. Releasing the media bar also starts a preview MediaPlayer, and the Booster records an
 * effect on that player's session. Releasing the alarm bar stops the preview and empties the
 * booster's effects. Pausing the activity drops the player, and resuming it reads the stream
 * volumes into the bars again.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.sytador.easylisteningspeaker.AppTest;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.audio.Booster;

public class VolumeControlFragmentTest extends AppTest {

    /**
     * Mimics a finger lifting off the bar. setProgress alone only reports a progress change, so
     * the shadow's registered listener gets onStopTrackingTouch directly. The main looper is then
     * idled so work the listener posts has run before the caller asserts.
     */
    public static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /** A released bar sets its stream and previews it; pause releases the preview, resume reads the bars again. */
    @Test
    public void barsSetStreamsAndPreview() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        VolumeControlFragment volume = page(controller.get(), VolumeControlFragment.class);
        AudioManager audioManager = app.getSystemService(AudioManager.class);

        release(volume.getView().findViewById(R.id.sb_media), 5);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same player object is checked again after the alarm release, so the fragment stops
        // and restarts this one instance rather than replacing it while the activity stays
        // resumed.
        MediaPlayer preview = volume.mediaPlayer;
        assertTrue(preview.isPlaying());
        // The first booster effect must carry the preview's audio session id.
        assertEquals(preview.getAudioSessionId(), Booster.BoosterState.effects.get(0).sessionId);

        release(volume.getView().findViewById(R.id.sb_alarm), 3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(preview.isPlaying());
        assertTrue(Booster.BoosterState.effects.isEmpty());

        release(volume.getView().findViewById(R.id.sb_media), 8);
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(preview.isPlaying());
        assertEquals(preview.getAudioSessionId(), Booster.BoosterState.effects.get(0).sessionId);

        // Pausing must null mediaPlayer. The ring volume is then changed outside the fragment, so
        // a bar showing 2 after resume proves resume reads AudioManager again.
        controller.pause();
        assertNull(volume.mediaPlayer);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        controller.resume();
        assertEquals(2, ((SeekBar) volume.getView().findViewById(R.id.sb_phone)).getProgress());
    }
}
