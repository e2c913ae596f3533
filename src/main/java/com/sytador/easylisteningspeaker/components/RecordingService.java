/*
 * Captures stereo 16-bit 44.1 kHz audio from the microphone and plays it straight back on a
 * music-stream track, with effects applied to the playback session and optional saving to a file.
 * Each start command registers the service with RecordingBridge and runs runLoopback on a new
 * thread. That thread creates the recorder, track and effects, posts the foreground notification,
 * then copies buffers until the volatile recording flag turns false. The flag is cleared by
 * stopRecording, by the becoming-noisy broadcast or by a failed read or write. The loop then
 * releases everything and stops the service. Setters change live effects, and saved raw PCM is
 * wrapped into a WAV file when saving stops.
 */
package com.sytador.easylisteningspeaker.components;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

import androidx.core.app.NotificationCompat;

import app.audio.Booster;
import app.audio.PermissionHelper;
import app.audio.RecordingBridge;
import app.audio.WavWriter;
import visualizer.AudioSessionPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m7.g_2;

public class RecordingService extends Service {

    /**
     * Target frequencies in Hz, where index i pairs with bandGains[i] and with the band argument
     * of setEqualizerBand. getBand takes milliHertz, hence the multiplication by 1000.
     */
    public static final int[] BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};
    public FileOutputStream outputStream;
    /**
     * Volatile because the loop thread reads it while the main-thread receiver and stopRecording
     * callers clear it.
     */
    public volatile boolean recording = false;
    public Equalizer equalizer;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public NoiseSuppressor noiseSuppressor;
    public AutomaticGainControl automaticGainControl;
    public AcousticEchoCanceler echoCanceler;
    public String recordingName;
    /**
     * runLoopback replaces these defaults with device minimums. bufferSize is also the byte count
     * of every read, track write, file write and peak scan.
     */
    public int bufferSize = 8192;
    public int playBufferSize = 8192;
    /**
     * Only updatePeakLevel changes this, and only ever raises it.
     */
    public int peakLevel = 0;

    public final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag ends the loop after its current read and write. The loop then does
            // all the cleanup.
            recording = false;
        }
    };

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * flag lets releaseResources unregister only once.
     */
    public boolean receiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // releaseResources may already have run at the end of the loop, and a second call
            // finds every field null.
            releaseResources();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The bridge gets the service before the thread starts, so callers can reach the live
        // setters.
        RecordingBridge.setService(this);
        startRecordingThread();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showRecordingToast() {
        Toast.makeText(this, R.string.recording_started, Toast.LENGTH_LONG).show();
    }

    public final void releaseResources() {
        // Cleared first, so bridge callers stop reaching this service while it is torn down.
        RecordingBridge.setService(null);

        if (receiverRegistered) {
            try {
                unregisterReceiver(becomingNoisyReceiver);
                receiverRegistered = false;
            } catch (IllegalArgumentException e) {
            }
        }

        // Saving stops before the recorder is released, which closes the stream and converts any
        // open file to WAV.
        stopSavingToFile();

        if (audioTrack != null) {
            // The session id is read from the track, so the Booster session is closed before the
            // track is released.
            Booster.closeSession(getApplicationContext(), audioTrack.getAudioSessionId());
        }

        // A track or recorder that failed to initialize can't be paused or stopped, but it still
        // holds native resources, so it is released either way.
        if (audioTrack != null) {
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.pause();
                audioTrack.flush();
            }
            audioTrack.release();
            audioTrack = null;
        }

        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        // An effect the device lacks stays null, and a second call finds them all null.
        releaseEffect(bassBoost);
        if (bassBoost != null) bassBoost.release();
        bassBoost = null;

        releaseEffect(virtualizer);
        if (virtualizer != null) virtualizer.release();
        virtualizer = null;

        releaseEffect(equalizer);
        if (equalizer != null) equalizer.release();
        equalizer = null;

        releaseEffect(noiseSuppressor);
        noiseSuppressor = null;

        releaseEffect(automaticGainControl);
        automaticGainControl = null;

        releaseEffect(echoCanceler);
        echoCanceler = null;

        // The visualizer was attached to the track's session in setupAudioEffects, so it is
        // released along with the track.
        VisualizerView visualizer = RecordingBridge.getVisualizer();
        if (visualizer != null) {
            visualizer.release();
        }
    }

    /**
     * Works like the booster notification but has its own channel and id 225, and it passes no
     * fragment extra.
     */
    public void startRecordingNotification() {
        NotificationManager notifMan;
        notifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notifMan.getNotificationChannel("RECORDING_SERVICE");
            if(channel == null) {
                channel = new NotificationChannel(
                        "RECORDING_SERVICE",
                        "EarSpy Record",
                        NotificationManager.IMPORTANCE_HIGH
                );
                notifMan.createNotificationChannel(channel);
            }
        }
        Intent notIntent = new Intent(this, MainActivity.class);

        notIntent.putExtra("notification", true);
        notIntent.putExtra("show_relaunch", false);

        PendingIntent contIntent = PendingIntent.getActivity(
                this, 0, notIntent, PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RECORDING_SERVICE")
                .setContentTitle("Recording Service")
                .setContentText(getString(R.string.ear_spy_is_recording_now))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notif = builder.build();
        startForeground(225, notif);
    }

    public boolean isRecording() {
        return recording;
    }

    @SuppressLint("MissingPermission")
    public final void runLoopback() {
        // A failed query returns a zero or negative value, so bufferSize falls back to 8192.
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        playBufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        if (bufferSize <= 0) {
            bufferSize = 8192;
        }

        // Without RECORD_AUDIO granted, nothing is created, no notification is posted and the loop
        // never runs.
        if (!PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}))
            return;

        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.CAMCORDER,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize
        );

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                playBufferSize,
                AudioTrack.MODE_STREAM
        );

        audioTrack.setPlaybackRate(44100);

        // If a start fails, everything created so far is released and the service stops before the
        // flag is ever set.
        try {
            Log.d("RecordingService", "Start recording and playing...");
            audioRecord.startRecording();
            audioTrack.play();
            setupAudioEffects();
        } catch (Exception error) {
            try {
                releaseResources();
            } catch (Exception ignored) {}

            stopSelf();
            return;
        }

        byte[] audioData = new byte[bufferSize];
        startRecordingNotification();
        // The flag is set only after setup succeeds, so isRecording is true only while audio is
        // flowing.
        recording = true;

        // A saving flag that is still true means saving was active, so a new file is opened and
        // saving carries on.
        if (RecordingBridge.RecordingSettings.saving) {
            startSavingToFile();
        }

        // The read waits until the recorder delivers data, so the recorder paces the loop.
        while (recording) {
            try {
                audioRecord.read(audioData, 0, bufferSize);
                audioTrack.write(audioData, 0, bufferSize);
            } catch (Exception e) {
                recording = false;
                break;
            }

            // Both checks are needed because startSavingToFile can fail and leave the stream null.
            // A failed file write is ignored so playback keeps going.
            if (RecordingBridge.RecordingSettings.saving && outputStream != null) {
                try {
                    outputStream.write(audioData, 0, bufferSize);
                } catch (Exception e) {
                }
            }

            updatePeakLevel(audioData);
        }

        Log.d("RecordingService", "Exiting loopback.");

        // Cleanup runs on the loop thread once the flag clears: resources are released, then the
        // notification is removed and the service stops.
        releaseResources();
        stopForeground(true);
        stopSelf();
    }

    public final void setupAudioEffects() {
        // Because this runs inside runLoopback's try, any failure here also leads to
        // releaseResources, which unregisters the receiver through the flag.
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        receiverRegistered = true;

        int sessionId = audioTrack.getAudioSessionId();

        // Booster is attached to the playback track's session, so it acts on what the listener
        // hears.
        Booster.openSession(
                getApplicationContext(), sessionId
        );

        try {
            equalizer = new Equalizer(0, sessionId);

            short minLevel = equalizer.getBandLevelRange()[0];
            short maxLevel = equalizer.getBandLevelRange()[1];

            for (int i = 0; i < BAND_FREQUENCIES.length; i++) {
                short band = equalizer.getBand(BAND_FREQUENCIES[i] * 1000);
                // Gains are percentages mapped linearly onto the device range with integer
                // division. For a range of -1500..1500 and a gain of 50: -1500 + 3000*50/100 = 0.
                // A gain of 100 gives 1500.
                int level = minLevel + (maxLevel - minLevel) * RecordingBridge.RecordingSettings.bandGains[i] / 100;
                equalizer.setBandLevel(band, (short) level);
            }

            equalizer.setEnabled(true);
        } catch (UnsupportedOperationException e) {
        }

        try {
            bassBoost = new BassBoost(0, sessionId);
            // BassBoost strength runs 0..1000, so a setting of 50 becomes 500.
            bassBoost.setStrength((short) (RecordingBridge.RecordingSettings.bassBoostStrength * 10));
            bassBoost.setEnabled(true);
        } catch (UnsupportedOperationException e) {
        }

        try {
            virtualizer = new Virtualizer(0, sessionId);
            virtualizer.setStrength((short) (RecordingBridge.RecordingSettings.virtualizerStrength * 10));
            virtualizer.setEnabled(true);
        } catch (UnsupportedOperationException e) {
        }

        // create returns null when the device has no such effect.
        noiseSuppressor = NoiseSuppressor.create(sessionId);
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(RecordingBridge.RecordingSettings.noiseSuppressorEnabled);
        }

        echoCanceler = AcousticEchoCanceler.create(sessionId);
        if (echoCanceler != null) {
            echoCanceler.setEnabled(RecordingBridge.RecordingSettings.echoCancelerEnabled);
        }

        automaticGainControl = AutomaticGainControl.create(sessionId);
        if (automaticGainControl != null) {
            automaticGainControl.setEnabled(RecordingBridge.RecordingSettings.automaticGainControlEnabled);
        }

        AudioSessionPlayer visualizer = RecordingBridge.getVisualizer();
        if (visualizer != null) {
            visualizer.setPlayer(audioTrack.getAudioSessionId());
        }
    }

    public final void startRecordingThread() {
        // The loop blocks for the whole session, so it runs off the main thread and onStartCommand
        // returns at once.
        new Thread(this::runLoopback).start();
    }

    public final void updatePeakLevel(byte[] audioData) {
        // Samples are 16-bit little-endian PCM
        for (int i = 0; i < bufferSize / 2; i++) {
            int byteLow = audioData[i * 2] & 255;
            // The shift keeps the sign of the high byte. Bytes 0x34, 0x12 give 0x1234 = 4660,
            // while 0x00, 0xFF give -256, so negative samples never raise the peak.
            int byteHigh = audioData[i * 2 + 1] << 8;

            int sample = byteHigh | byteLow;

            if (sample > peakLevel) {
                peakLevel = sample;
            }
        }
    }

    public void setBassBoostStrength(int strength) {
        // Each setter does nothing while its effect is null, that is, before setup, on devices
        // without the effect, or after release.
        if (bassBoost != null) {
            bassBoost.setStrength((short)(strength * 10));
        }
    }

    public void setEchoCancelerEnabled(boolean status) {
        if (echoCanceler != null) {
            echoCanceler.setEnabled(status);
        }
    }

    /**
     * band indexes BAND_FREQUENCIES (0..4) and level is a 0..100 percentage, mapped as in
     * setupAudioEffects.
     */
    public void setEqualizerBand(int band, int level) {
        if (equalizer != null) {
            short minLevel = equalizer.getBandLevelRange()[0];
            short maxLevel = equalizer.getBandLevelRange()[1];
            short eqBand = equalizer.getBand(BAND_FREQUENCIES[band] * 1000);
            int setLevel = minLevel + (maxLevel - minLevel) * level / 100;
            equalizer.setBandLevel(eqBand, (short) setLevel);
        }
    }

    public void setAutomaticGainControlEnabled(boolean status) {
        if (automaticGainControl != null) {
            automaticGainControl.setEnabled(status);
        }
    }

    public void setNoiseSuppressorEnabled(boolean status) {
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(status);
        }
    }

    public void setVirtualizerStrength(int strength) {
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            virtualizer.setStrength((short)(strength * 10));
        }
    }

    public void startSavingToFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());

        String filename = "record-" + currentDateAndTime;
        // Kept without an extension, so stopSavingToFile can find the .pcm file and derive the
        // .wav name.
        recordingName = filename;

        try {
            // openFileOutput writes into the app's private files directory, where
            // getFileStreamPath looks later.
            outputStream = openFileOutput(filename + ".pcm", MODE_PRIVATE);
            // The loop writes only while the saving flag is true and a stream is open.
            RecordingBridge.RecordingSettings.saving = true;
            Log.d("MYTAG", "Started saving to: " + recordingName);
            // The toast is posted to the main looper because this method runs on the loop thread
            // or a caller's thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(this::showRecordingToast);
        } catch (FileNotFoundException e) {
            // All three are reset, so the loop skips file writes and stopSavingToFile sees nothing
            // to close.
            RecordingBridge.RecordingSettings.saving = false;
            recordingName = null;
            outputStream = null;
        }
    }

    public final void releaseEffect(AudioEffect effect) {
        if (effect != null) {
            // Each effect is disabled before its native object is released.
            effect.setEnabled(false);
            effect.release();
        }
    }

    public void stopRecording() {
        // Only clears the flag; the loop thread does the release and stops the service.
        recording = false;
    }

    public boolean stopSavingToFile() {
        // Returns true only when a file was closed and converted.
        boolean result = false;

        if (RecordingBridge.RecordingSettings.saving && outputStream != null) {
            try {
                outputStream.close();

                File inputFile = getFileStreamPath(recordingName + ".pcm");
                File outputFile = new File(inputFile.getAbsolutePath().replace(".pcm", ".wav"));

                // The header values match the recorder format: 2 channels, 44100 Hz, 16 bits.
                WavWriter.writeWav(inputFile, outputFile, 2, 44100, 16);
                // The raw file is deleted only after a successful conversion. If an IOException
                // occurs, the .pcm file stays.
                inputFile.delete();

                Log.d("MYTAG", "Stopped saving to: " + recordingName);

                result = true;
            } catch (IOException e) {
                g_2.a().d(e);
                result = false;
            }
        }

        // Reset on every path, including when no saving was active, so a later start of saving
        // begins from a clean state.
        outputStream = null;
        recordingName = null;
        RecordingBridge.RecordingSettings.saving = false;

        return result;
    }
}
