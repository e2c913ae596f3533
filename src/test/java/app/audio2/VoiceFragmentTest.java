/*
 * Tests the voice page's speech-to-text switch under Robolectric, injecting recognizer events
 * through the shadow SpeechRecognizer. Tests wait on the fragment's listening flag, since starting
 * and ending a session do not complete on the click itself. The first test also runs live
 * listening from the recorder page, to check that it gives up the microphone while the recognizer
 * listens and is started again afterwards.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.suke.widget.SwitchButton;
import com.sytador.easylisteningspeaker.AppTest;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;
import com.sytador.easylisteningspeaker.components.RecordingService;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import app.audio.RecordingBridge;

public class VoiceFragmentTest extends AppTest {

    /**
     * Builds the bundle a recognizer delivers, a one-item list under RESULTS_RECOGNITION, used for
     * both partial and final results.
     */
    public static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        return bundle;
    }

    /** The switch pauses live listening, shows partial and final results, and starts listening again after. */
    @Test
    public void voiceSwitchTurnsSpeechIntoText() {
        MainActivity activity = startMain(2);
        ((ToggleButton) page(activity, RecorderFragment.class).getView().findViewById(R.id.btn_record)).setChecked(true);
        RecordingService live = runStartedRecordingService();
        VoiceFragment voice = page(activity, VoiceFragment.class);
        EditText field = voice.getView().findViewById(R.id.edit_voice);
        SwitchButton voiceSwitch = voice.getView().findViewById(R.id.switch_voice);

        voiceSwitch.setChecked(true);
        waitFor(() -> voice.listening);
        // The loopback service is no longer recording while the recognizer holds the microphone.
        assertFalse(live.isRecording());
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(app.getString(R.string.voice_listening), field.getHint().toString());

        // A partial result already fills the field; the final result then replaces it.
        recognizer.triggerOnPartialResults(results("hel"));
        assertEquals("hel", field.getText().toString());
        recognizer.triggerOnResults(results("hello"));
        waitFor(() -> !voice.listening);
        assertEquals("hello", field.getText().toString());
        assertFalse(voiceSwitch.isChecked());
        // After the session ends, the paused service stops itself and a fresh start is requested;
        // that new service is built and stopped so no loopback outlives the test.
        waitFor(() -> !RecordingBridge.isRecording() && shadowOf(live).isStoppedBySelf());
        stopLoopback(runStartedRecordingService());
    }

    /** Without the microphone permission the switch asks for it, and listens once it is granted. */
    @Test
    public void voiceSwitchAsksForTheMicrophone() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = startMain(2);
        VoiceFragment voice = page(activity, VoiceFragment.class);
        ((SwitchButton) voice.getView().findViewById(R.id.switch_voice)).setChecked(true);
        // The request does not happen on the click itself, so the test waits for it, and listening
        // has not begun yet.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertFalse(voice.listening);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Zero results mean granted, and listening starts inside this callback, with no wait
        // needed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertTrue(voice.listening);
    }

    /** An error ends the session the way unchecking does. */
    @Test
    public void recognizerErrorEndsListening() {
        VoiceFragment voice = page(startMain(2), VoiceFragment.class);
        ((SwitchButton) voice.getView().findViewById(R.id.switch_voice)).setChecked(true);
        waitFor(() -> voice.listening);
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        waitFor(() -> !voice.listening);
        // Ending drops the fragment's recognizer reference, destroys the recognizer and leaves
        // speakerWasEnabled false.
        assertTrue(voice.speechRecognizer == null && !voice.speakerWasEnabled && recognizer.isDestroyed());
    }
}
