/*
 * Builds the recorder screen and forwards each control to the static RecordingBridge and its
 * RecordingSettings. The controls are one equalizer bar per band, echo, gain and noise toggles,
 * bass boost and virtualizer knobs, and a music volume bar. The record toggle first passes a
 * permission check, then a headphones check, before recording starts; turning it off stops
 * recording and unchecks save. Saving and the saved-files dialog need premium. The dialog lists
 * wav files from internal storage and plays them through one MediaPlayer that the fragment owns
 * and releases in onDestroy.
 */
package app.audio2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sytador.easylisteningspeaker.App;
import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.MainActivity;
import com.sytador.easylisteningspeaker.components.SettingsActivity;
import com.sytador.easylisteningspeaker.ui.VerticalSeekBar;
import com.sytador.easylisteningspeaker.ui.VisualizerView;

import app.audio.PermissionHelper;
import app.audio.PremiumFacade;
import app.audio.RecordingBridge;
import kotlin.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecorderFragment extends Fragment {
    /**
     * One player serves every row of the files dialog, so starting a file resets whatever was
     * playing. It lives as long as the fragment, not its view.
     */
    public final MediaPlayer player = new MediaPlayer();
    /**
     * Both icons are assigned near the end of onCreateView and shown or hidden in onResume by
     * premium status.
     */
    public ImageView pro1Icon;
    public ImageView pro2Icon;


    /**
     * Pairs a recording with the flag that picks Stop or Play for its row. The play handler clears
     * every flag before setting one, so at most one row shows Stop.
     */
    public static class AudioFile {
        public File file;
        public boolean playing;

        public AudioFile(File file, boolean playing) {
            this.file = file;
            this.playing = playing;
        }
    }

    /**
     * Fills the files dialog. Each row can delete its file or toggle playback of it through the
     * fragment's shared player.
     */
    public class AudioFileAdapter extends RecyclerView.Adapter<AudioFileAdapter.AudioFileViewHolder> {

        /**
         * Replaced whole by setAudioFiles; the delete button removes entries from it by position.
         */
        public List<AudioFile> audioFiles = new ArrayList<>();
        public LayoutInflater inflater;

        public AudioFileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public class AudioFileViewHolder extends RecyclerView.ViewHolder {

            public TextView durationText;
            public TextView nameText;
            public Button deleteButton;
            public Button playButton;

            public AudioFileViewHolder(View itemView) {
                super(itemView);

                durationText = itemView.findViewById(R.id.txt_audio_length);
                nameText = itemView.findViewById(R.id.txt_audio_name);
                deleteButton = itemView.findViewById(R.id.btn_dialog_delete);
                playButton = itemView.findViewById(R.id.btn_dialog_play);
            }
        }


        @Override
        public int getItemCount() {
            return audioFiles.size();
        }

        /**
         * Takes whole seconds. Minutes and seconds are padded to two digits, and hours appear only
         * when above zero. For example, 3725 gives hr 1, rem 125, mn 2, sec 5, so "1:02:05"; 65
         * gives "01:05".
         */
        public final String formatDuration(long duration) {
            int hr = (int) (duration / 3600);
            int rem = (int) (duration % 3600);
            int mn = rem / 60;

            String hrStr = hr > 0 ? (hr + ":") : "";
            long sec = duration % 60;
            String durStr = sec < 10 ? ("0" + sec) : (sec + "");
            String mnStr = mn < 10 ? ("0" + mn) : (mn + "");

            return hrStr + mnStr + ':' + durStr;
        }

        @Override
        public void onBindViewHolder(AudioFileViewHolder holder, final int position) {
            final AudioFile audio = audioFiles.get(position);
            final File file = audio.file;

            holder.nameText.setText(file.getName());

            // The length is turned into seconds at 176400 bytes per second (44100 × 2 × 2), so a
            // 1764000-byte file shows "00:10". Any failure leaves the duration text as the layout
            // had it.
            try {
                long duration = file.length() / (44100 * 2 * 2);
                holder.durationText.setText(formatDuration(duration));
            } catch (Throwable ignore) {
            }

            // A playing row resets the player before its file is deleted. The entry is then
            // removed at the position captured when the row was bound, and all rows are redrawn.
            holder.deleteButton.setOnClickListener(v -> {
                if (audio.playing) {
                    getPlayer(RecorderFragment.this).reset();
                }
                file.delete();
                audioFiles.remove(position);
                notifyDataSetChanged();
            });

            // The playing flag alone decides the label and tint, so the handler below only flips
            // flags and calls notifyDataSetChanged.
            if (audio.playing) {
                holder.playButton.setText(R.string.dialog_stop);
                holder.playButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#033B77")));
            } else {
                holder.playButton.setText(R.string.dialog_play);
                holder.playButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#357AC5")));
            }

            // A tap first resets any playback in progress. Tapping the row that is playing just
            // clears its flag, so the button acts as Stop. Otherwise every flag is cleared, this
            // one is set, and the file is opened, prepared synchronously and started.
            holder.playButton.setOnClickListener(v -> {
                try {
                    // reset puts the player back in the idle state, which setDataSource needs
                    // before it takes a new file.
                    if (getPlayer(RecorderFragment.this).isPlaying()) getPlayer(RecorderFragment.this).reset();

                    if (audio.playing) {
                        audio.playing = false;
                        AudioFileAdapter.this.notifyDataSetChanged();
                        return;
                    }

                    for (AudioFile audioFile : audioFiles) {
                        audioFile.playing = false;
                    }
                    audio.playing = true;
                    AudioFileAdapter.this.notifyDataSetChanged();

                    FileInputStream fis = new FileInputStream(file);
                    getPlayer(RecorderFragment.this).setDataSource(fis.getFD());
                    // The player keeps its own copy of the descriptor, so the stream can be closed
                    // now, whether or not playback gets to its end.
                    fis.close();
                    getPlayer(RecorderFragment.this).setAudioStreamType(AudioManager.STREAM_MUSIC);
                    getPlayer(RecorderFragment.this).setLooping(false);
                    getPlayer(RecorderFragment.this).prepare();
                    getPlayer(RecorderFragment.this).start();
                    // When playback ends, the row goes back to Play and the player is reset for the
                    // next file.
                    getPlayer(RecorderFragment.this).setOnCompletionListener(mp -> {
                        audio.playing = false;
                        AudioFileAdapter.this.notifyDataSetChanged();
                        try {
                            getPlayer(RecorderFragment.this).reset();
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    });
                } catch (IOException e) {
                    // A file that can't be opened or prepared leaves the player in its error
                    // state. The reset returns it to idle for the next tap, and the row shows Play.
                    audio.playing = false;
                    AudioFileAdapter.this.notifyDataSetChanged();
                    getPlayer(RecorderFragment.this).reset();
                }
            });
        }

        @Override
        public AudioFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View audioFileRow = inflater.inflate(R.layout.recycler_audiofile_row, parent, false);
            return new AudioFileViewHolder(audioFileRow);
        }

        /**
         * Keeps the list it is given rather than a copy, so deletes in the dialog also change the
         * caller's list.
         */
        public void setAudioFiles(List<AudioFile> audioFiles) {
            this.audioFiles = audioFiles;
            notifyDataSetChanged();
        }
    }

    /**
     * Empty, null, or ending in a slash, backslash or dot gives "". For example, "/files/take.WAV"
     * gives "wav".
     */
    public static String getFileExtension(String url) {
        if (url == null || url.length() == 0 || url.charAt(url.length() - 1) == '/' ||
                url.charAt(url.length() - 1) == '\\' || url.charAt(url.length() - 1) == '.')
            return "";
        int dot = url.lastIndexOf('.');
        // A dot counts only after the last slash or backslash, so "/a.b/file" gives "" because its
        // dot belongs to a folder name.
        int sep = Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\'));
        return dot > sep ? url.substring(dot + 1).toLowerCase() : "";
    }


    /**
     * Assigned in onCreateView; the volume listener reads it back through getVolumeBar.
     */
    public SeekBar volumeBar;
    /**
     * Without premium, a review prompt is shown and save is turned back off. With premium, turning
     * save on also checks record if it is off, which runs the record listener before saving
     * starts. Turning save off queues an interstitial with 1000, but only when stopSavingToFile
     * returns true.
     */
    private void onSaveToggled(ToggleButton recordButton, ToggleButton saveButton, CompoundButton button, boolean isChecked) {
        if (PremiumFacade.isPremiumPurchased()) {
            if (isChecked){
                if (!recordButton.isChecked()) recordButton.setChecked(true);
                RecordingBridge.startSavingToFile();
            } else {
                // The interstitial is queued only when stopSavingToFile reports true.
                if (RecordingBridge.stopSavingToFile()) PremiumFacade.showInterstitialOnNextScreen(getActivity(), 1000);
            }
        } else {
            PremiumFacade.showReviewPrompt(getActivity(), "From save");
            saveButton.setChecked(false);
        }
    }

    /**
     * Scans only the top level of the app's internal files directory and keeps entries whose
     * extension is wav in any letter case, each marked not playing. A null listing gives an empty
     * list.
     */
    public final List<AudioFile> listRecordings() {
        List<AudioFile> audios = new ArrayList<>();
        File path = getContext().getFilesDir();
        File[] files = path.listFiles();
        if (files == null) return audios;

        for (File f : files) {
            if (RecorderFragment.getFileExtension(f.getAbsolutePath()).equals("wav"))
                audios.add(new AudioFile(f, false));
        }
        return audios;
    }

    /**
     * Premium only. Each open scans the files again. An empty result gets the layout with btn_ok;
     * otherwise it gets the list layout with btn_dialog_back and a new adapter over the scan. The
     * same isEmpty test picks both layout and button, because each layout has only its own button
     * id.
     */
    private void showAudioFilesDialog(View view, View v) {
        if (PremiumFacade.isPremiumPurchased()) {
            List<AudioFile> files = listRecordings();

            final Dialog dialog = new Dialog(view.getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            if (files.isEmpty())
                dialog.setContentView(R.layout.dialog_empty);
            else
                dialog.setContentView(R.layout.dialog_audiofiles);
            // Full-screen window with a transparent background. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is added because setStatusBarColor takes effect only with it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.parseColor("#357AC5"));
            if (files.isEmpty()) {
                dialog.findViewById(R.id.btn_ok).setOnClickListener(dismissView -> dismissEmptyDialog(dialog, dismissView));
            } else {
                dialog.findViewById(R.id.btn_dialog_back).setOnClickListener(dismissView -> dismissAudioFilesDialog(dialog, dismissView));
                AudioFileAdapter adapter = new AudioFileAdapter(getContext());
                adapter.setAudioFiles(files);
                RecyclerView list = dialog.findViewById(R.id.list_audio);
                list.setLayoutManager(new LinearLayoutManager(getContext()));
                list.setAdapter(adapter);
            }
            dialog.show();
        } else {
            PremiumFacade.showReviewPrompt(getActivity(), "From audio files");
        }
    }

    /**
     * The interstitial is requested before the settings screen starts.
     */
    private void openSettings(View v) {
        PremiumFacade.showInterstitial(getActivity());
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    public VisualizerView getVisualizer() {
        return visualizer;
    }

    /**
     * Holds the bars of the current view in band order, so index i lines up with bandGains[i].
     */
    public final List<VerticalSeekBar> equalizerBars = new ArrayList<>();
    @Override
    public void onResume() {
        super.onResume();
        // Each resume pushes the stored gains back into the bars by index; bandGains needs an
        // entry for every bar.
        int i = 0;
        for (VerticalSeekBar seekBar : equalizerBars){
            seekBar.setProgress(RecordingBridge.RecordingSettings.bandGains[i]);
            i++;
        }
        // pro1Icon and pro2Icon come from onCreateView, which runs before the fragment's first
        // onResume.
        if (PremiumFacade.isPremiumPurchased()) {
            pro1Icon.setVisibility(View.GONE);
            pro2Icon.setVisibility(View.GONE);
        } else {
            pro1Icon.setVisibility(View.VISIBLE);
            pro2Icon.setVisibility(View.VISIBLE);
        }
    }

    public VisualizerView visualizer;

    @Override
    public void onDestroy() {
        // Released when the fragment itself is destroyed, not when its view is, so a rebuilt view
        // keeps using the same player until then.
        player.release();
        super.onDestroy();
    }

    /**
     * These three static handlers fit OnCheckedChangeListener as method references; each ignores
     * the button and passes the checked state to RecordingBridge.
     */
    public static void setEchoEnabled(CompoundButton button, boolean isChecked) {
        RecordingBridge.setEchoCancelerEnabled(isChecked);
    }

    public static void setGainEnabled(CompoundButton button, boolean isChecked) {
        RecordingBridge.setAutomaticGainControlEnabled(isChecked);
    }

    public static void setNoiseEnabled(CompoundButton button, boolean isChecked) {
        RecordingBridge.setNoiseSuppressorEnabled(isChecked);
    }

    /**
     * Returns false with no context or without BLUETOOTH_CONNECT, so a missing permission reads as
     * no headset. Otherwise it needs an adapter that is present and on, with the headset profile
     * connected.
     */
    @SuppressLint("MissingPermission")
    public final boolean isBluetoothHeadsetConnected(){
        Context context = getContext();
        if (context == null) return false;
        if (!PermissionHelper.hasPermissions(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT}))
            return false;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return  (bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                == BluetoothHeadset.STATE_CONNECTED);
    }

    /**
     * A wired headphones or wired headset output returns true at once; only if none is found does
     * the Bluetooth check decide.
     */
    public final boolean isHeadphonesConnected() {
        AudioDeviceInfo[] devices = App.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for (AudioDeviceInfo device : devices){
            int deviceType = device.getType();
            if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                return true;
        }

        return isBluetoothHeadsetConnected();
    }

    /**
     * Unchecking record runs its listener again with false, which ends up in the stop branch of
     * setRecordingActive.
     */
    public static void dismissHeadphonesDialog(Dialog dialog, ToggleButton recordToggle, View v) {
        dialog.dismiss();
        recordToggle.setChecked(false);
    }

    /**
     * Three cases. Off hides the visualizer, stops recording if it is running and unchecks save.
     * On without headphones shows a dialog and starts nothing. On with headphones shows the
     * visualizer and starts recording.
     */
    public final void setRecordingActive(boolean isRecording, ToggleButton saveButton, View view, ToggleButton recordToggle) {
        if (!isRecording) {
            visualizer.setVisibility(View.INVISIBLE);
            if (RecordingBridge.isRecording()){
                RecordingBridge.stopRecording();
                PremiumFacade.showInterstitialOnNextScreen(getActivity(), 800);
            }
            // Unchecking save runs onSaveToggled with false, so saving is stopped along with
            // recording.
            saveButton.setChecked(false);
        } else if (!isHeadphonesConnected()) {
            final Dialog dialog = new Dialog(view.getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_headphones);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.parseColor("#357AC5"));
            dialog.findViewById(R.id.btn_ok).setOnClickListener(dismissView -> RecorderFragment.dismissHeadphonesDialog(dialog, recordToggle, dismissView));
            dialog.show();
        } else {
            visualizer.setVisibility(View.VISIBLE);
            // The isRecording guard keeps a repeated on from starting a second recording.
            if (!RecordingBridge.isRecording()) RecordingBridge.startRecording();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with RecordingBridge on every view creation.
        RecordingBridge.setVisualizerFragment(this);
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);

        LinearLayout layout = view.findViewById(R.id.equalizer_container);
        // A new view gets new bars, so the bars of an earlier view are dropped first.
        equalizerBars.clear();

        // One equalizer row per band
        for (int i = 0; i < RecordingBridge.RecordingSettings.bandFrequencies.length; i++){
            View bandRow = inflater.inflate(R.layout.equalizer, layout, false);

            // A final copy of i, so each listener keeps its own band.
            final int bandIndex = i;
            ((TextView) bandRow.findViewById(R.id.text_eq_hz)).setText(RecordingBridge.RecordingSettings.bandFrequencies[i] + "HZ");
            VerticalSeekBar bar = bandRow.findViewById(R.id.bar_eq);
            // Bars run from 0 to 100. The listener ignores fromUser, so every change, including
            // setProgress, goes to setBandGain.
            bar.setMax(100);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    RecordingBridge.setBandGain(bandIndex, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // Set after the listener, so a stored gain other than 0 is also written back through
            // setBandGain.
            bar.setProgress(RecordingBridge.RecordingSettings.bandGains[i]);

            equalizerBars.add(bar);

            layout.addView(bandRow);
        }

        ToggleButton echoToggle = view.findViewById(R.id.echo_group);
        ToggleButton gainToggle = view.findViewById(R.id.gain_group);
        ToggleButton noiseToggle = view.findViewById(R.id.noise_group);

        // Each toggle gets its stored state before its listener, so restoring does not call
        // RecordingBridge.
        echoToggle.setChecked(RecordingBridge.RecordingSettings.echoCancelerEnabled);
        echoToggle.setOnCheckedChangeListener(RecorderFragment::setEchoEnabled);
        gainToggle.setChecked(RecordingBridge.RecordingSettings.automaticGainControlEnabled);
        gainToggle.setOnCheckedChangeListener(RecorderFragment::setGainEnabled);
        noiseToggle.setChecked(RecordingBridge.RecordingSettings.noiseSuppressorEnabled);
        noiseToggle.setOnCheckedChangeListener(RecorderFragment::setNoiseEnabled);

        ToggleButton recordButton = view.findViewById(R.id.btn_record);
        ToggleButton saveButton = view.findViewById(R.id.btn_save);
        recordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Missing permissions block both directions: turning off is held back too until
                // the request flow calls back.
                if (!PermissionHelper.hasPermissions(getContext(), PermissionHelper.getMissingPermissions(getContext()))) {
                    // Undo the toggle without re-triggering this listener, then ask for permissions
                    setCheckedQuietly(button, false);

                    // isChecked is captured from the original tap, so once the permission flow
                    // runs the callback, the button is set back to the requested state and that
                    // state is applied.
                    PermissionHelper.requestWithRationale(getContext(), ((MainActivity) getActivity()).permissionLauncher, () -> runToggle(isChecked, saveButton, view, recordButton));
                    return;
                }
                RecorderFragment.handleRecordToggle(RecorderFragment.this, isChecked, saveButton, view, recordButton);
            }

            // Returns Kotlin Unit so it fits the callback type that requestWithRationale takes.
            private Unit runToggle(boolean isChecked, ToggleButton saveButton, View view, ToggleButton recordButton) {
                setCheckedQuietly(recordButton, isChecked);
                RecorderFragment.handleRecordToggle(RecorderFragment.this, isChecked, saveButton, view, recordButton);
                return null;
            }

            // Detaches and re-attaches this same listener around setChecked, so the change fires
            // no callback.
            private void setCheckedQuietly(CompoundButton button, boolean checked) {
                button.setOnCheckedChangeListener(null);
                button.setChecked(checked);
                button.setOnCheckedChangeListener(this);
            }
        });

        AudioManager audioManager = App.getAudioManager();
        volumeBar = view.findViewById(R.id.bar_volume);
        // The range is the music stream's own volume steps and the start is its current volume.
        // With a max of 15, each notch is one step.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The volume is set from the bar's progress with the system volume UI shown. The
                // icon switches to the min image at 0 and to the max image at any other value.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeBar(RecorderFragment.this).getProgress(), AudioManager.FLAG_SHOW_UI);
                if (getVolumeBar(RecorderFragment.this).getProgress() == 0) {
                    ((ImageView) view.findViewById(R.id.img_volume)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_min));
                } else {
                    ((ImageView) view.findViewById(R.id.img_volume)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_volume_max));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Gets both toggles so onSaveToggled can check record when saving starts.
        saveButton.setOnCheckedChangeListener((button, isChecked) -> onSaveToggled(recordButton, saveButton, button, isChecked));

        view.findViewById(R.id.btn_audiofiles).setOnClickListener(v -> showAudioFilesDialog(view, v));

        visualizer = view.findViewById(R.id.visualizer);
        // The visualizer field must be assigned before setRecordingActive or getVisualizer are used;
        // both rely on it.
        visualizer.setColor(Color.parseColor("#35C543"));

        // Both knobs run from 0 to 100, start from the stored strengths and pass each change
        // straight to RecordingBridge.
        Croller bassBoost = view.findViewById(R.id.croller_bassboost);
        bassBoost.setMax(100);
        bassBoost.setProgress(RecordingBridge.RecordingSettings.bassBoostStrength);
        bassBoost.setOnProgressChangedListener(RecordingBridge::setBassBoostStrength);

        Croller virtualizer = view.findViewById(R.id.virtualizer);
        virtualizer.setMax(100);
        virtualizer.setProgress(RecordingBridge.RecordingSettings.virtualizerStrength);
        virtualizer.setOnProgressChangedListener(RecordingBridge::setVirtualizerStrength);

        view.findViewById(R.id.btn_settings).setOnClickListener(this::openSettings);

        pro1Icon = view.findViewById(R.id.pro_1);
        pro2Icon = view.findViewById(R.id.pro_2);

        return view;
    }

    /**
     * Static accessors that the adapter and the listeners use to reach this fragment's player and
     * volume bar.
     */
    public static MediaPlayer getPlayer(RecorderFragment fragment) {
        return fragment.player;
    }

    /**
     * Forwards to setRecordingActive; both the direct path and the callback after a permission
     * request go through here.
     */
    public static void handleRecordToggle(RecorderFragment fragment, boolean isChecked, ToggleButton saveButton, View view, ToggleButton recordToggle) {
        fragment.setRecordingActive(isChecked, saveButton, view, recordToggle);
    }

    public static SeekBar getVolumeBar(RecorderFragment fragment){
        return fragment.volumeBar;
    }

    /**
     * Both dismiss helpers only close the dialog; the view argument is there to match the click
     * listener shape.
     */
    public static void dismissEmptyDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissAudioFilesDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
