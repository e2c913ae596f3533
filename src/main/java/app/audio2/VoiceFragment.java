/*
 * Turns a switch into a start and stop control for speech-to-text. Switching it on checks the
 * record-audio permission, asks for it through the hosting activity when it is missing, and then
 * starts a recognizer; switching it off stops the recognizer. Partial and final recognized text is
 * written into the text field, and a final result or an error unchecks the switch. While
 * listening, a recording run through RecordingBridge is stopped, and speakerWasEnabled records
 * this so stopListening can restart it.
 */
package app.audio2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.suke.widget.SwitchButton;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;

import app.audio.PermissionHelper;
import app.audio.RecordingBridge;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

public class VoiceFragment extends Fragment {

    public EditText voiceEditText;
    public SwitchButton voiceSwitch;
    public SpeechRecognizer speechRecognizer;
    public boolean speakerWasEnabled = false;
    public boolean listening = false;

    /**
     * Adapter for the permission callback, which expects a Kotlin Unit result; it starts listening
     * with the intent that was captured when the switch listener was set.
     */
    private Unit startListeningAfterPermission(Intent intent) {
        startListening(intent);
        return null;
    }

    /**
     * When permission is missing, listening does not start here; it starts later, from the
     * callback given to requestWithRationale.
     */
    private void onVoiceSwitchChanged(Intent intent, SwitchButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!PermissionHelper.hasPermissions(requireContext(), new String[]{"android.permission.RECORD_AUDIO"})) {
                // When getActivity() returns null, no request is made and listening does not start.
                if (getActivity() != null) {
                    // The cast requires getActivity() to be a MainActivity.
                    PermissionHelper.requestWithRationale(getActivity(),
                            ((MainActivity) getActivity()).permissionLauncher,
                            () -> startListeningAfterPermission(intent));
                }
            } else {
                startListening(intent);
            }
        } else {
            stopListening();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        voiceEditText = view.findViewById(R.id.edit_voice);
        voiceSwitch = view.findViewById(R.id.switch_voice);
        voiceEditText.setHint(R.string.voice_start);

        // Built once per view and captured by the switch listener, so every session uses the same
        // free-form request with partial results, in the default locale as read when the view was
        // created.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        voiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVoiceSwitchChanged(intent, buttonView, isChecked));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice, container, false);
    }

    /**
     * Each session gets a new recognizer bound to this listener, which writes into voiceEditText
     * and voiceSwitch, so it must run after onViewCreated.
     */
    public final void createRecognizer() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // Any recognizer error ends the session from the UI side by unchecking the switch;
                // onVoiceSwitchChanged calls stopListening when the switch reports unchecked.
                voiceSwitch.setChecked(false);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                // Only the top hypothesis is shown and it replaces the field's text; a missing or
                // empty list leaves the previous text in place.
                ArrayList<String> result = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (result != null && !result.isEmpty()) {
                    voiceEditText.setText(result.get(0));
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (result != null && !result.isEmpty()) {
                    voiceEditText.setText(result.get(0));
                }
                // The switch is unchecked after every final result, even an empty one, so each
                // session ends after a single utterance.
                voiceSwitch.setChecked(false);
            }
        });
    }

    public final void startListening(Intent intent) {
        // The listening guard makes repeated calls do nothing, so a second checked event cannot
        // create a second recognizer.
        if (!listening) {
            createRecognizer();
            // Recording is paused before the recognizer starts, and the flag records that it was
            // paused so it can be restarted afterwards.
            if (RecordingBridge.isRecording()) {
                RecordingBridge.stopRecording();
                speakerWasEnabled = true;
            }

            listening = true;
            speechRecognizer.startListening(intent);
            // Clears the previous session's text so partial results start from an empty field.
            voiceEditText.setText("");
            voiceEditText.setHint(R.string.voice_listening);
        }
    }

    public final void stopListening() {
        // When no session is running this does nothing, so an unchecked event before any start
        // never touches a null recognizer.
        if (listening) {
            listening = false;
            speechRecognizer.stopListening();
            // Each session's recognizer is destroyed here, and the next startListening builds a
            // fresh one through createRecognizer.
            speechRecognizer.destroy();
            speechRecognizer = null;
            voiceEditText.setHint(R.string.voice_start);

            // Resume the speaker if it was paused for speech recognition
            if (speakerWasEnabled && !RecordingBridge.isRecording()) {
                RecordingBridge.startRecording();
                speakerWasEnabled = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopListening sets the field to null, so this only destroys a recognizer that is still
        // live when the fragment goes away.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }
}
