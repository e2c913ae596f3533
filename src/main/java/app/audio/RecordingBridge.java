/*
 * Connects the recorder screen with RecordingService through static fields. Each effect setter
 * first stores its value in RecordingSettings and then forwards it to the service if one is
 * attached. This way the settings hold the last choice whether or not a service exists. The
 * fragment registered through setVisualizerFragment supplies the Context for starting the service
 * and also the VisualizerView. Methods that use service read the field into a local first and skip
 * the service call when it is null.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;

import com.sytador.easylisteningspeaker.components.RecordingService;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

import app.audio2.RecorderFragment;

public class RecordingBridge {
    
    /**
     * Assigned only by setService.
     */
    public static RecordingService service;
    public static RecorderFragment visualizerFragment;

    /**
     * Returns null when no fragment is registered; otherwise returns whatever the fragment's
     * getVisualizer returns.
     */
    public static VisualizerView getVisualizer() {
        RecorderFragment visFragment = visualizerFragment;
        if (visFragment == null) {
            return null;
        }
        return visFragment.getVisualizer();
    }

    /**
     * False when no service is attached.
     */
    public static boolean isRecording() {
        RecordingService recordingService = service;
        return recordingService != null && recordingService.isRecording();
    }

    public static void setBassBoostStrength(int strength) {
        RecordingSettings.bassBoostStrength = strength;
        // The local copy makes the null check and the call see the same reference, even if
        // setService runs in between.
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setBassBoostStrength(strength);
        }
    }

    public static void setEchoCancelerEnabled(boolean enabled) {
        RecordingSettings.echoCancelerEnabled = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setEchoCancelerEnabled(enabled);
        }
    }

    /**
     * bandIndex must be 0 to 4, matching the length of bandGains. Any other index throws during
     * the array store, before the service is reached.
     */
    public static void setBandGain(int bandIndex, int gain) {
        RecordingSettings.bandGains[bandIndex] = gain;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setEqualizerBand(bandIndex, gain);
        }
    }

    public static void setVisualizerFragment(RecorderFragment visFragment) {
        visualizerFragment = visFragment;
    }

    public static void setAutomaticGainControlEnabled(boolean enabled) {
        RecordingSettings.automaticGainControlEnabled = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setAutomaticGainControlEnabled(enabled);
        }
    }

    public static void setNoiseSuppressorEnabled(boolean enabled) {
        RecordingSettings.noiseSuppressorEnabled = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setNoiseSuppressorEnabled(enabled);
        }
    }

    public static void setService(RecordingService recordingService) {
        service = recordingService;
    }

    public static void setVirtualizerStrength(int strength) {
        RecordingSettings.virtualizerStrength = strength;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setVirtualizerStrength(strength);
        }
    }

    /**
     * Does nothing without a registered fragment or when its getContext() returns null. The service field
     * is not assigned here.
     */
    public static void startRecording() {
        RecorderFragment visFragment = visualizerFragment;
        if (visFragment == null || visFragment.getContext() == null) {
            return;
        }
        Context context = visualizerFragment.getContext();
        Intent intent = new Intent(context, RecordingService.class);
        context.startService(intent);
    }

    public static void startSavingToFile() {
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.startSavingToFile();
        }
        // saving is set whether or not a service is attached.
        RecordingSettings.saving = true;
    }

    /**
     * Unlike stopSavingToFile, this leaves RecordingSettings.saving as it is.
     */
    public static void stopRecording() {
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.stopRecording();
        }
    }

    /**
     * Returns false when no service is attached. saving is cleared either way.
     */
    public static boolean stopSavingToFile() {
        RecordingService recordingService = service;
        boolean saved = recordingService != null && recordingService.stopSavingToFile();
        RecordingSettings.saving = false;
        return saved;
    }

    public static class RecordingSettings {
        /**
         * Five bands, matched by index with bandFrequencies; each gain starts at 50.
         */
        public static int[] bandGains = {50, 50, 50, 50, 50};
        public static final int[] bandFrequencies = {60, 230, 910, 3600, 14000};
        public static int bassBoostStrength = 0;
        public static int virtualizerStrength = 0;
        /**
         * The three processing toggles start enabled, while bass boost and virtualizer start at 0.
         */
        public static boolean echoCancelerEnabled = true;
        public static boolean automaticGainControlEnabled = true;
        public static boolean noiseSuppressorEnabled = true;
        /**
         * Set by startSavingToFile and cleared by stopSavingToFile; false by default.
         */
        public static boolean saving;
    }
}
