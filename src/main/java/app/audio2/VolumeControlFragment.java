/*
 * Shows one seek bar for each of five system audio streams (music, system, notification, ring,
 * alarm), with each bar's range and position taken from AudioManager. When the user lets go of a
 * bar, its listener stops any preview, writes the bar's position as that stream's volume, and
 * plays a sample. Media plays a raw resource through a reused MediaPlayer; the other streams play
 * the default sound of the matching ringtone type. The bars are read again on resume and after a
 * failed change. Pause, stop and destroy each stop playback and drop the player and the ringtone.
 */
package app.audio2;

import static android.content.Context.AUDIO_SERVICE;
import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_SYSTEM;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sytador.easylisteningspeaker.R;

import app.audio.Booster;

import java.io.IOException;

/**
 * A fragment to adjust regular system sounds
 */

public class VolumeControlFragment extends Fragment {

    /**
     * Each bar runs from 0 to its stream's maximum index, and its position is the stream's current
     * index; for example, a music max of 15 with volume 7 gives max 15 and progress 7.
     */
    public SeekBar mediaSeekBar, systemSeekBar, notificationSeekBar, phoneSeekBar, alarmSeekBar;
    /**
     * Reused across media previews. It is released and set to null in onDestroy, onStop and onPause.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Holds the latest preview started by a non-media listener, so stopPlayback can stop it; each
     * release of one of those bars replaces it.
     */
    public Ringtone ringtone;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volume_control, container, false); // bind via findViewById
        mediaSeekBar = view.findViewById(R.id.sb_media);
        systemSeekBar = view.findViewById(R.id.sb_system);
        notificationSeekBar = view.findViewById(R.id.sb_notification);
        phoneSeekBar = view.findViewById(R.id.sb_phone);
        alarmSeekBar = view.findViewById(R.id.sb_alarm);
        // The bars are filled before the listeners are attached, and onProgressChanged does
        // nothing, so setting progress from code never writes a volume.
        initVolumeBars();

        mediaSeekBar.setOnSeekBarChangeListener(new MediaSeekBarListener());
        systemSeekBar.setOnSeekBarChangeListener(new SystemSeekBarListener());
        notificationSeekBar.setOnSeekBarChangeListener(new NotificationSeekBarListener());
        phoneSeekBar.setOnSeekBarChangeListener(new PhoneSeekBarListener());
        alarmSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarListener());
        return view;
    }

    @Override
    public void onDestroy() {
        // Avoid leaks — stop player and release
        stopPlayback();
        // The player is released after stopPlayback, because stopPlayback only stops a player that
        // is currently playing.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        ringtone = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the volumes again on resume picks up changes made elsewhere, such as with the
        // hardware keys, while the fragment was not in front.
        initVolumeBars();
    }

    @Override
    public void onStop() {
        // Same teardown as onDestroy, done before calling super.
        stopPlayback();
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        ringtone = null;
        super.onStop();
    }

    @Override
    public void onPause() {
        // onPause runs before onStop and onDestroy, so the later teardowns normally find
        // mediaPlayer already null and repeat only the stop checks.
        stopPlayback();
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        ringtone = null;
        super.onPause();
    }

    public final void initVolumeBars() {
        // Requires getActivity() to be non-null. The same lookup is repeated in every listener.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
        int mediaVolume = audioManager.getStreamVolume(STREAM_MUSIC);
        int systemVolume = audioManager.getStreamVolume(STREAM_SYSTEM);
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int phoneVolume = audioManager.getStreamVolume(STREAM_RING);
        int alarmVolume = audioManager.getStreamVolume(STREAM_ALARM);

        // Set max based on the same stream you got the volume from
        mediaSeekBar.setMax(audioManager.getStreamMaxVolume(STREAM_MUSIC));
        systemSeekBar.setMax(audioManager.getStreamMaxVolume(STREAM_SYSTEM));
        notificationSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        phoneSeekBar.setMax(audioManager.getStreamMaxVolume(STREAM_RING));
        alarmSeekBar.setMax(audioManager.getStreamMaxVolume(STREAM_ALARM));

        // Apply progress
        mediaSeekBar.setProgress(mediaVolume);
        systemSeekBar.setProgress(systemVolume);
        notificationSeekBar.setProgress(notificationVolume);
        phoneSeekBar.setProgress(phoneVolume);
        alarmSeekBar.setProgress(alarmVolume);
    }

    public final void playRaw(int rawId) {
        // The first use builds the player with MediaPlayer.create, which also prepares it; later
        // uses reset the same player and prepare it synchronously from the raw resource.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getContext(), rawId);
            mediaPlayer.setAudioStreamType(STREAM_MUSIC);
        } else {
            // reset returns the player to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            try {
                AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(rawId);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                afd.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On an I/O failure no preview plays and no Booster session is opened for this
                // call.
                return;
            }
        }
        mediaPlayer.start();
        // A Booster session is opened with the player's audio session id on each start;
        // stopPlayback closes it when it stops a playing player.
        Booster.openSession(getContext(), mediaPlayer.getAudioSessionId());
    }

    public final void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Booster.closeSession(getContext(), mediaPlayer.getAudioSessionId());
            mediaPlayer.stop();
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * Only onStopTrackingTouch acts, so a volume is written once per drag, when the bar is
     * released, and not on every step.
     */
    public abstract class BaseSeekBarListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { /* no-op */ }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* no-op */ }

        @Override
        public void onStopTrackingTouch(SeekBar finalSeekBar) {
            // Any exception from setting the volume or playing the preview is swallowed, and the
            // bars are read again, so a change that was refused doesn't stay on its bar.
            try {
                // The previous preview is stopped first so that two samples never overlap.
                stopPlayback();
                onVolumeChanged(finalSeekBar);
            } catch (Exception ignore) {
                initVolumeBars();
            }
        }

        public abstract void onVolumeChanged(SeekBar finalSeekBar);
    }

    public class MediaSeekBarListener extends BaseSeekBarListener {
        @Override
        public void onVolumeChanged(SeekBar finalSeekBar) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
            // Flags 0 means that no system volume panel appears.
            audioManager.setStreamVolume(STREAM_MUSIC, finalSeekBar.getProgress(), 0);
            // The media preview plays the bundled raw sound on STREAM_MUSIC, which matches the
            // stream being adjusted.
            playRaw(R.raw.ringtone);
        }
    }

    public class SystemSeekBarListener extends BaseSeekBarListener {
        @Override
        public void onVolumeChanged(SeekBar finalSeekBar) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(STREAM_SYSTEM, finalSeekBar.getProgress(), 0);
            // The system bar previews the default sound of the TYPE_ALL category.
            ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));
            ringtone.play();
        }
    }

    public class NotificationSeekBarListener extends BaseSeekBarListener {
        @Override
        public void onVolumeChanged(SeekBar finalSeekBar) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(STREAM_NOTIFICATION, finalSeekBar.getProgress(), 0);
            // Each remaining listener follows the same pattern: set its stream's volume, then play
            // the default sound of the matching ringtone type.
            ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ringtone.play();
        }
    }

    public class PhoneSeekBarListener extends BaseSeekBarListener {
        @Override
        public void onVolumeChanged(SeekBar finalSeekBar) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(STREAM_RING, finalSeekBar.getProgress(), 0);
            ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringtone.play();
        }
    }

    public class AlarmSeekBarListener extends BaseSeekBarListener {
        @Override
        public void onVolumeChanged(SeekBar finalSeekBar) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(STREAM_ALARM, finalSeekBar.getProgress(), 0);
            ringtone = RingtoneManager.getRingtone(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            ringtone.play();
        }
    }
}
