package com.sytador.easylisteningspeaker.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.RecordingController;
import com.sytador.easylisteningspeaker.components.SettingsActivity;
import com.sytador.easylisteningspeaker.ui.VerticalSeekBar;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording screen: equalizer bands, effect toggles, a record button, a music volume bar and a
 * visualizer.
 */
public class RecordingFragment extends Fragment {
//region Views
    private VisualizerView m_visualizer;
    private AppCompatImageButton settings;
    private VerticalSeekBar m_volume;
    private List<VerticalSeekBar> m_bands = new ArrayList<>();
//endregion

//region Fragment Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attach fragment to controller
        RecordingController.setFragment(this);

        View v = inflater.inflate(R.layout.fragment_recorder, container, false);
        LinearLayout eq_container = v.findViewById(R.id.equalizer_container);

//region Settings
        // Settings button
        this.settings = v.findViewById(R.id.button_settings);
        this.settings.setOnClickListener((v2) -> startActivity(new Intent(getActivity(), SettingsActivity.class)));
//endregion

//region Equalizer Initialization
        // Initialize each band from the equalizer view
        for (int k=0; k< RecordingController.State.BAND_FREQUENCIES.length; k++) {
            // Init the component and the fader
            View v_eq = inflater.inflate(R.layout.equalizer, null);
            ((TextView)v_eq.findViewById(R.id.text_eq_hz))
                    .setText(RecordingController.State.BAND_FREQUENCIES[k] + "HZ");

            // Default value and set as variable for us listeners
            VerticalSeekBar band_bar = v_eq.findViewById(R.id.bar_eq);
            band_bar.setMax(100);
            // Set before the listener is attached, so restoring a stored value does not call back
            // into the controller.
            band_bar.setProgress(RecordingController.State.m_eq_values[k]);

            // Configure listener and add to controller
            final int index = k;
            // Uses the final copy of k, because a Java lambda or anonymous class cannot capture
            // the changing loop variable.
            band_bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    // Fires on every progress step while dragging, and each step is forwarded to
                    // the service if one is registered.
                    RecordingController.setEqualizerBand(index, progress);
                }
                @Override
                public void onStartTrackingTouch(VerticalSeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(VerticalSeekBar seekBar) {}
            });

            // Add fader to faders list and add eq to the container
            m_bands.add(band_bar);
            eq_container.addView(v_eq);
        }
//endregion

//region Quality Buttons
        // TODO: Change imagen when is pressed, change clickable to false and only change the imagen until have an response
        // TODO: We have to create A LOT of active and disable drawables

        if (!RecordingController.State.m_echocanceler)
        {
            // The backgrounds mirror the stored toggles, so a recreated view shows the current
            // state.
            v.findViewById(R.id.echo_group).setBackgroundResource(R.drawable.ic_littlebutton_passive);
        }else{
            v.findViewById(R.id.echo_group).setBackgroundResource(R.drawable.ic_littlebutton_active);
        }
        if (!RecordingController.State.m_gaincontrol)
        {
            v.findViewById(R.id.gain_group).setBackgroundResource(R.drawable.ic_littlebutton_passive);
        }else{
            v.findViewById(R.id.gain_group).setBackgroundResource(R.drawable.ic_littlebutton_active);
        }
        if (!RecordingController.State.m_suppressor)
        {
            v.findViewById(R.id.noise_group).setBackgroundResource(R.drawable.ic_littlebutton_passive);
        }else{
            v.findViewById(R.id.noise_group).setBackgroundResource(R.drawable.ic_littlebutton_active);
        }

        // Enable buttons listeners
        v.findViewById(R.id.echo_group).setOnClickListener((v2) -> {
            // The new background is chosen from the value before toggling, and the setter below
            // then flips it. Swapping these two lines would show the opposite image.
            v.findViewById(R.id.echo_group).setBackgroundResource(!RecordingController.State.m_echocanceler ? R.drawable.ic_littlebutton_active : R.drawable.ic_littlebutton_passive);
            RecordingController.setEchoCanceller(!RecordingController.State.m_echocanceler);
        });
        v.findViewById(R.id.gain_group).setOnClickListener((v2) -> {
            v.findViewById(R.id.gain_group).setBackgroundResource(!RecordingController.State.m_gaincontrol ? R.drawable.ic_littlebutton_active : R.drawable.ic_littlebutton_passive);
            RecordingController.setGainController(!RecordingController.State.m_gaincontrol);
        });
        v.findViewById(R.id.noise_group).setOnClickListener((v2) -> {
            v.findViewById(R.id.noise_group).setBackgroundResource(!RecordingController.State.m_suppressor ? R.drawable.ic_littlebutton_active : R.drawable.ic_littlebutton_passive);
            RecordingController.setNoiseSuppressor(!RecordingController.State.m_suppressor);
        });
//endregion

//region Record Button
        // Button record
        v.findViewById(R.id.btn_record).setOnClickListener( (v2) -> {
            // Start or stop is decided from the controller's running state, not from the button's
            // image.
            if (RecordingController.isRunning())
                stopRecordingService();
            else
                startRecordingService();
        });
        // Monitor button
        // TODO: Create and implement the monitor system

//endregion

//region Volume fader
        // Volume element
        final AudioManager m_amAudioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);

        m_volume = v.findViewById(R.id.bar_volume);
        // The bar's range is the device's number of steps for the music stream, so progress maps
        // directly to a volume index.
        m_volume.setMax( m_amAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
        m_volume.setProgress( m_amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );

        //seek bar change listener
        m_volume.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                // Applies each step right away. FLAG_SHOW_UI also brings up the system volume
                // panel.
                m_amAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        m_volume.getProgress(),
                        AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {

            }
        });
//endregion

//region Visualization
        // Create visualizer into the container
        m_visualizer = new VisualizerView(this.getContext());
        // Sets the visualizer width to 60 dp converted to pixels. For example, at density 2.0 it
        // is 120 px.
        m_visualizer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        (int)(60 * getResources().getDisplayMetrics().density),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout)v.findViewById(R.id.visualizer_holder)).addView(m_visualizer);
//endregion

//region Second Row Buttons
        // TODO: Pendig definition by usability
        // TODO: ¿Colocar la opción de "noice suppresor", "gain control" and "echo Canceler" de android también en los botones?

        // Initalize Bassbooster croller
        Croller bassbooster = v.findViewById(R.id.croller_bassboost);
        bassbooster.setMax(100);
        // Restored before the listener is attached, so the initial value is not sent back to the
        // controller.
        bassbooster.setProgress(RecordingController.State.m_bassboost);
        bassbooster.setOnProgressChangedListener(RecordingController::setBassBooster);

        // Initialize Virtualizer croller
        Croller virt = v.findViewById(R.id.virtualizer);
        virt.setMax(100);
        virt.setProgress(RecordingController.State.m_virtualizer);
        virt.setOnProgressChangedListener(RecordingController::setVirtualizer);
//endregion

        return v;
    }
//endregion

    private void startRecordingService() {
        // The button image changes right away, without waiting for the service to confirm it is
        // running.
        RecordingController.startRecording();

        // Update button images
        getActivity()
                .findViewById(R.id.btn_record)
                .setBackgroundResource(R.drawable.btn_record_on);
    }
    private void stopRecordingService() {
        RecordingController.stopRecording();

        // Update button images
        getActivity()
                .findViewById(R.id.btn_record)
                .setBackgroundResource(R.drawable.btn_record_off);
    }

//region Accessors
    public VisualizerView getVisualizerView() {
        // Null until onCreateView has run.
        return m_visualizer;
    }
//endregion
}
