package app.audio;

import android.content.Context;
import android.content.Intent;

import com.sytador.easylisteningspeaker.components.RecordingService;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

import app.audio2.RecorderFragment;

/**
 * Each setter stores its value in RecordingSettings before touching the service, so the value is
 * kept while no service is attached.
 */
public class RecordingBridge {
    
    public static RecordingService service;
    public static RecorderFragment visualizerFragment;

    /**
     * Returns null when no fragment is registered.
     */
    public static VisualizerView getVisualizer() {
        RecorderFragment visFragment = visualizerFragment;
        if (visFragment == null) {
            return null;
        }
        return visFragment.getVisualizer();
    }

    /**
     * Returns false when no service is attached.
     */
    public static boolean isRecording() {
        RecordingService recordingService = service;
        return recordingService != null && recordingService.isRecording();
    }

    public static void setSensitivity(int sensitivity) {
        RecordingSettings.sensitivity = sensitivity;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setBassBoostStrength(sensitivity);
        }
    }

    public static void setFilterEnabled(boolean enabled) {
        RecordingSettings.noiseSuppression = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setEchoCancelerEnabled(enabled);
        }
    }

    /**
     * bandIndex must be 0 to 4. Any other index throws ArrayIndexOutOfBoundsException before the
     * service is touched.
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

    public static void setEnhancerEnabled(boolean enabled) {
        RecordingSettings.enhancerEnabled = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setAutomaticGainControlEnabled(enabled);
        }
    }

    public static void setEqEnabled(boolean enabled) {
        RecordingSettings.eqEnabled = enabled;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setNoiseSuppressorEnabled(enabled);
        }
    }

    public static void setService(RecordingService recordingService) {
        service = recordingService;
    }

    public static void setVolume(int volume) {
        RecordingSettings.volume = volume;
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.setVirtualizerStrength(volume);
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

    public static void pauseRecording() {
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.startSavingToFile();
        }
        // paused is set whether or not a service is attached.
        RecordingSettings.paused = true;
    }

    public static void stopRecording() {
        RecordingService recordingService = service;
        if (recordingService != null) {
            recordingService.stopRecording();
        }
    }

    /**
     * Returns false when no service is attached. paused is cleared either way.
     */
    public static boolean resumeRecording() {
        RecordingService recordingService = service;
        boolean isStopped = recordingService != null && recordingService.stopSavingToFile();
        RecordingSettings.paused = false;
        return isStopped;
    }

    public static class RecordingSettings {
        /**
         * Both arrays have five entries matched by index: bandGains[i] belongs to
         * bandFrequencies[i]. Every band starts at 50.
         */
        public static int[] bandGains = {50, 50, 50, 50, 50};
        public static final int[] bandFrequencies = {60, 230, 910, 3600, 14000};
        public static int sensitivity = 0;
        public static int volume = 0;
        public static boolean noiseSuppression = true;
        public static boolean enhancerEnabled = true;
        public static boolean eqEnabled = true;
        public static boolean paused;
    }
}
