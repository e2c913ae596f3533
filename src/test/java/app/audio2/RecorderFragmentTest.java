/*
 * Tests the recorder page end to end under Robolectric: the record toggle, permission and
 * headphone checks, the sound-shaping controls, the volume bar, and premium-gated saving and the
 * recordings dialog. Most tests open MainActivity on page 0, drive a control, build the started
 * RecordingService through runStartedRecordingService and end it with stopLoopback. Values are
 * kept in static RecordingSettings fields and the running service is reached through
 * RecordingBridge, so assertions read both the stored settings and the live effects.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.AppTest;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;
import com.sytador.easylisteningspeaker.components.RecordingService;
import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.audio.RecordingBridge;
import app.audio.RecordingBridge.RecordingSettings;
import app.audio.WavWriter;

public class RecorderFragmentTest extends AppTest {

    public MainActivity activity;
    public RecorderFragment recorder;

    /**
     * Keeps the activity and the recorder page in fields, so later steps can read the page's
     * visualizer, bars and player.
     */
    public View startRecorder() {
        activity = startMain(0);
        recorder = page(activity, RecorderFragment.class);
        return recorder.getView();
    }

    /**
     * Premium prompts are detected only through the log: a prompt counts as shown when
     * PremiumHelper logged this exact message with the given source.
     */
    public boolean reviewPromptShown(String source) {
        return ShadowLog.getLogsForTag("PremiumHelper").stream().anyMatch(log -> log.msg.equals("review prompt requested, source=" + source));
    }

    /** A device without a bass boost: its constructor refuses, as Android's does. */
    @Implements(BassBoost.class)
    public static class NoBassBoost {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Every BassBoost construction fails in a test using this shadow, so the service is
            // left without one.
            throw new UnsupportedOperationException("no bass boost");
        }
    }

    /**
     * RecyclerView rows exist only after layout, so this idles posted work, then measures and lays
     * out the list in a 1000-pixel box before reading the first child; tests call it again after
     * each click because rows may be rebound.
     */
    public static View firstRow(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(0);
    }

    /** The record toggle starts the loopback service, which plays, notifies and feeds the visualizer. */
    @Test
    public void recordToggleRunsLiveListening() {
        ToggleButton record = startRecorder().findViewById(R.id.btn_record);

        record.setChecked(true);
        RecordingService service = runStartedRecordingService();
        assertTrue(RecordingBridge.isRecording());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The visualizer holds a capture, so it was given a session while the service started.
        assertNotNull(recorder.getVisualizer().visualizer);
        assertTrue(service.equalizer.getEnabled());

        record.setChecked(false);
        // Stopping is not immediate, so the test waits until the service stops itself before
        // checking the released track and the cleared bridge.
        waitFor(shadowOf(service)::isStoppedBySelf);
        assertNull(RecordingBridge.service);
        assertNull(service.audioTrack);
        assertEquals(View.INVISIBLE, recorder.getVisualizer().getVisibility());
    }

    /** Missing permissions are asked for first; once granted, the toggle's start goes on. */
    @Test
    public void recordToggleAsksForMissingPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ToggleButton record = startRecorder().findViewById(R.id.btn_record);

        record.setChecked(true);
        // While the request is out the toggle falls back to unchecked and no service is started.
        assertFalse(record.isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A results array of zeros means every permission was granted, since PERMISSION_GRANTED is
        // 0; the pending start then resumes, checks the toggle and starts exactly one service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertTrue(record.isChecked());
        RecordingService service = runStartedRecordingService();
        assertNull(shadowOf(app).getNextStartedService());
        stopLoopback(service);
    }

    /** Without headphones the headphones dialog shows instead, and its OK unchecks the toggle. */
    @Test
    public void withoutHeadphonesTheDialogShowsAndOkUnchecks() {
        // An empty output device list means no headphones can be found.
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Collections.emptyList());
        ToggleButton record = startRecorder().findViewById(R.id.btn_record);

        record.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Both must be false: the dialog has closed and the toggle is unchecked.
        assertFalse(dialog.isShowing() || record.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Bars, knobs and toggles reach RecordingSettings and the running service's effects. */
    @Test
    public void soundShapingReachesTheServiceEffects() {
        View view = startRecorder();
        LinearLayout bars = view.findViewById(R.id.equalizer_container);
        // A value set while nothing runs is kept and applied when the service starts.
        ((SeekBar) bars.getChildAt(0).findViewById(R.id.bar_eq)).setProgress(100);
        ((Croller) view.findViewById(R.id.croller_bassboost)).setProgress(30);
        ((Croller) view.findViewById(R.id.virtualizer)).setProgress(40);
        ((ToggleButton) view.findViewById(R.id.btn_record)).setChecked(true);
        // Values set before the start are applied when it runs: knob 30 and 40 become strengths
        // 300 and 400, ten times the knob value.
        RecordingService service = runStartedRecordingService();
        assertEquals(300, service.bassBoost.getRoundedStrength());
        assertEquals(400, service.virtualizer.getRoundedStrength());
        // The level is the gain's share of the device range, -1500..1500 mB here.
        assertEquals(1500, service.equalizer.getBandLevel(service.equalizer.getBand(60000)));
        assertEquals(0, service.equalizer.getBandLevel(service.equalizer.getBand(230000)));

        ((SeekBar) bars.getChildAt(2).findViewById(R.id.bar_eq)).setProgress(80);
        assertEquals(80, RecordingSettings.bandGains[2]);
        // Progress 0..100 maps linearly onto -1500..1500 mB: 80 gives -1500 + 0.8 × 3000 = 900,
        // and 50 would give 0.
        assertEquals(900, service.equalizer.getBandLevel(service.equalizer.getBand(910000)));

        ((Croller) view.findViewById(R.id.croller_bassboost)).setProgress(60);
        // A change while running reaches the live effect at once: 60 becomes 600.
        assertEquals(600, service.bassBoost.getRoundedStrength());
        ((Croller) view.findViewById(R.id.virtualizer)).setProgress(30);
        assertEquals(30, RecordingSettings.virtualizerStrength);

        ((ToggleButton) view.findViewById(R.id.echo_group)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.gain_group)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.noise_group)).setChecked(false);
        // Each of the three toggles turns off both its live effect and its stored flag.
        assertFalse(service.echoCanceler.getEnabled() || service.automaticGainControl.getEnabled() || service.noiseSuppressor.getEnabled());
        assertFalse(RecordingSettings.echoCancelerEnabled || RecordingSettings.automaticGainControlEnabled || RecordingSettings.noiseSuppressorEnabled);
        stopLoopback(service);

        // A new view of the page, as after a return from the back stack, has its five bars once.
        activity.getSupportFragmentManager().beginTransaction().detach(recorder).commitNow();
        // commitNow applies the detach and the attach immediately, so the rebuilt view exists when
        // equalizerBars is counted.
        activity.getSupportFragmentManager().beginTransaction().attach(recorder).commitNow();
        assertEquals(5, recorder.equalizerBars.size());
    }

    /** On a device without a bass boost: listening runs without it, and stopping releases the rest. */
    @Test
    @Config(shadows = NoBassBoost.class)
    public void listeningWithoutABassBoostStopsCleanly() {
        ((ToggleButton) startRecorder().findViewById(R.id.btn_record)).setChecked(true);
        RecordingService service = runStartedRecordingService();
        assertNull(service.bassBoost);
        stopLoopback(service);
        // Stopping still releases the equalizer, so the release path gets past the missing bass
        // boost.
        assertNull(service.equalizer);
    }

    /** The volume bar sets the music volume, and the icon shows the minimum only at 0. */
    @Test
    public void volumeBarSetsMusicVolume() {
        View view = startRecorder();
        SeekBar volume = view.findViewById(R.id.bar_volume);
        ImageView icon = view.findViewById(R.id.img_volume);
        AudioManager audioManager = app.getSystemService(AudioManager.class);

        // Progress is used as the music stream's volume index as it is: 7 gives 7.
        volume.setProgress(7);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_max, shadowOf(icon.getDrawable()).getCreatedFromResId());
        volume.setProgress(0);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_min, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** With premium, the save toggle records PCM while on and turns it into a WAV file when off. */
    @Test
    public void saveToggleWritesAWavFile() throws IOException {
        // Marks premium as bought, so saving is not gated.
        PremiumHelper.x.a().setPurchasedForTest(true);
        View view = startRecorder();
        ToggleButton save = view.findViewById(R.id.btn_save);

        // Saving needs live listening, so checking save also checks record.
        save.setChecked(true);
        assertTrue(((ToggleButton) view.findViewById(R.id.btn_record)).isChecked());
        RecordingService service = runStartedRecordingService();
        // Waits until the service has an open output stream and has written PCM bytes to its
        // recordingName plus ".pcm" in the files directory.
        waitFor(() -> service.outputStream != null && app.getFileStreamPath(service.recordingName + ".pcm").length() > 0);

        save.setChecked(false);
        // Only the WAV is left, so the PCM file is removed once it has been converted.
        File[] files = app.getFilesDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("record-.*\\.wav"));
        byte[] wav = Files.readAllBytes(files[0].toPath());
        assertEquals("RIFF", new String(wav, 0, 4));
        // Bytes 4 to 7 are the little-endian RIFF chunk size, which must equal the file length
        // minus the 8 bytes of "RIFF" and the size itself.
        assertEquals(wav.length - 8, (wav[4] & 255) | (wav[5] & 255) << 8 | (wav[6] & 255) << 16 | (wav[7] & 255) << 24);
        stopLoopback(service);
    }

    /** Without premium, saving and the recordings dialog only show the review prompt. */
    @Test
    public void premiumGatesSavingAndRecordings() {
        View view = startRecorder();
        ToggleButton save = view.findViewById(R.id.btn_save);
        save.setChecked(true);
        // Without premium the save toggle springs back and record never turns on.
        assertFalse(save.isChecked() || ((ToggleButton) view.findViewById(R.id.btn_record)).isChecked());
        assertTrue(reviewPromptShown("From save"));

        view.findViewById(R.id.btn_audiofiles).performClick();
        // The recordings dialog is never created, so the latest dialog stays null.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(reviewPromptShown("From audio files"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.pro_1).getVisibility());
    }

    /** The recordings dialog lists the .wav files with durations, plays, stops and deletes them. */
    @Test
    public void recordingsDialogPlaysAndDeletes() throws IOException {
        PremiumHelper.x.a().setPurchasedForTest(true);
        File pcm = new File(app.getFilesDir(), "take.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 44100 × 4 × 2 bytes is two seconds of 16-bit stereo at 44100 Hz (176400 bytes a
            // second), which is why the row reads 00:02.
            out.write(new byte[44100 * 4 * 2]);
        }
        // An upper-case extension is still listed, since the extension check lower-cases it.
        File wav = new File(app.getFilesDir(), "take.WAV");
        WavWriter.writeWav(pcm, wav, 2, 44100, 16);
        View view = startRecorder();

        view.findViewById(R.id.btn_audiofiles).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list_audio);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = firstRow(list);
        assertEquals("take.WAV", ((TextView) row.findViewById(R.id.txt_audio_name)).getText().toString());
        assertEquals("00:02", ((TextView) row.findViewById(R.id.txt_audio_length)).getText().toString());

        row.findViewById(R.id.btn_dialog_play).performClick();
        assertTrue(RecorderFragment.getPlayer(recorder).isPlaying());
        // While playing, the row's button reads Stop, and a second click stops the player.
        assertEquals(app.getString(R.string.dialog_stop), ((Button) firstRow(list).findViewById(R.id.btn_dialog_play)).getText().toString());
        firstRow(list).findViewById(R.id.btn_dialog_play).performClick();
        assertFalse(RecorderFragment.getPlayer(recorder).isPlaying());
        // A file that can no longer be opened leaves its row on Play.
        assertTrue(wav.delete());
        firstRow(list).findViewById(R.id.btn_dialog_play).performClick();
        assertEquals(app.getString(R.string.dialog_play), ((Button) firstRow(list).findViewById(R.id.btn_dialog_play)).getText().toString());

        firstRow(list).findViewById(R.id.btn_dialog_delete).performClick();
        assertFalse(wav.exists());
        assertEquals(0, list.getAdapter().getItemCount());

        // With no files left, the dialog opens with an OK button.
        pcm.delete();
        view.findViewById(R.id.btn_audiofiles).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    /** The rules the recordings list rests on: the duration and extension formats, and the WAV header. */
    @Test
    public void durationExtensionAndWavHeaderRules() throws IOException {
        startRecorder();
        RecorderFragment.AudioFileAdapter adapter = recorder.new AudioFileAdapter(app);
        // 3725 s is 1 h 2 min 5 s, shown as H:MM:SS with no padding on the hour; under an hour the
        // form is MM:SS, so 65 s gives 01:05.
        assertEquals("1:02:05", adapter.formatDuration(3725));
        assertEquals("01:05", adapter.formatDuration(65));
        assertEquals("wav", RecorderFragment.getFileExtension("/a/B.WAV"));
        // A dot in a directory name, a trailing dot, an empty path and null all give an empty
        // extension.
        for (String none : new String[]{"/dir.v2/file", "x.", "", null}) {
            assertEquals("", RecorderFragment.getFileExtension(none));
        }

        File pcm = new File(app.getCacheDir(), "in.pcm");
        Files.write(pcm.toPath(), new byte[]{1, 2, 3, 4});
        File wav = new File(app.getCacheDir(), "out.wav");
        WavWriter.writeWav(pcm, wav, 2, 44100, 16);
        byte[] header = Arrays.copyOf(Files.readAllBytes(wav.toPath()), 48);
        // The first 44 bytes are the header: RIFF size 40 (36 + 4 data bytes), fmt size 16, format
        // 1, 2 channels, 44100 Hz, byte rate 44100 × 4 = 176400, block align 4, 16 bits and data
        // size 4, followed by the four samples as written.
        assertArrayEquals(new byte[]{'R', 'I', 'F', 'F', 40, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 2, 0,
                0x44, (byte) 0xAC, 0, 0, 0x10, (byte) 0xB1, 2, 0, 4, 0, 16, 0, 'd', 'a', 't', 'a', 4, 0, 0, 0, 1, 2, 3, 4}, header);
    }
}
