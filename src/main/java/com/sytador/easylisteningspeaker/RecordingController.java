package com.sytador.easylisteningspeaker;

import android.content.Context;
import android.content.Intent;

import com.sytador.easylisteningspeaker.components.RecordingService;
import com.sytador.easylisteningspeaker.fragments.RecordingFragment;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

/**
 * Static bridge between the recording UI and the recording service. Each setter stores its value
 * in State even when no service is registered, so the values survive start and stop and reseed the
 * fragment's controls.
 */
public class RecordingController {

//region Attributes
    private static RecordingService service;
    private static RecordingFragment fragment;
//endregion

//region Setters
    public static void setService(RecordingService service) {
        RecordingController.service = service;
    }
    public static void setFragment(RecordingFragment fragment) { RecordingController.fragment = fragment; }
//endregion

//region Recording Control
    public static void startRecording() {
        // Requires setFragment first, because the context comes from the fragment.
        Context context = fragment.getContext();
        context.startService(new Intent(context, RecordingService.class));
    }
    public static void stopRecording() {
        // Does nothing when no service is registered.
        if (service != null)
            service.stopRecording();
    }
//endregion

//region State endpoints
    public static boolean isRunning() {
        // True only if a service is registered and it reports itself running.
        return service != null && service.isRecording();
    }
    public static VisualizerView getVisualizerView() {
        // Returns null while no fragment is attached.
        return RecordingController.fragment != null ? RecordingController.fragment.getVisualizerView() : null;
    }
//endregion

//region Equalizer Controls
    public static void setEqualizerBand(int index, int value) {
        // Update state variable
        State.m_eq_values[index] = value;

        // Forward change to the service
        if (service != null)
            service.setEqualizerBand(index, value);
    }
//endregion

//region Audio Quality Extractors
    public static void setNoiseSuppressor(boolean flag){
        // Update state variable
        State.m_suppressor = flag;

        // Forward change to the service
        if (service != null)
            service.setNoiseSuppressorEnabled(flag);
    }
    public static void setGainController(boolean flag){
        // Update state variable
        State.m_gaincontrol = flag;

        // Forward change to the service
        if (service != null)
            service.setAutomaticGainControlEnabled(flag);
    }
    public static void setEchoCanceller(boolean flag){
        // Update state variable
        State.m_echocanceler = flag;

        // Forward change to the service
        if (service != null)
            service.setEchoCancelerEnabled(flag);
    }
//endregion

    //region Audio Enhancers
    public static void setBassBooster(int value){
        // Update state variable
        State.m_bassboost = value;

        // Forward change to the service
        if (service != null)
            service.setBassBoostStrength(value);
    }
    public static void setVirtualizer(int value){
        // Update state variable
        State.m_virtualizer = value;

        // Forward change to the service
        if (service != null)
            service.setVirtualizerStrength(value);
    }
    //endregion

//region State Data Structure
    public static class State {
        /**
         * Band labels in Hz, shown by RecordingFragment. The array length fixes the number of
         * bands, so m_eq_values must have the same length. An index outside 0 to 4 throws.
         */
        public static final int[] BAND_FREQUENCIES = new int[] {60,230,910,3600,14000};
        /**
         * Range is 0 to 100, matching the band seek bars' max of 100, and 50 is the midpoint.
         */
        public static int[] m_eq_values = new int[] {50, 50, 50, 50, 50};
        
        public static boolean m_gaincontrol = true;
        public static boolean m_echocanceler = false;
        public static boolean m_suppressor = true;
        
        /**
         * Range is 0 to 100, matching the crollers' max.
         */
        public static int m_bassboost = 0;
        public static int m_virtualizer = 0;
    }
//endregion
}
