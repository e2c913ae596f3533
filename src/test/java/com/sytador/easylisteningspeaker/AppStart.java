/*
 * Prints a text dump of MainActivity's pages under Robolectric rather than asserting anything.
 * AppTest also calls provideHost before every test, so the host set up here is the one all tests
 * run against. The activity printer idles the main looper, then walks the fragment manager's
 * fragments. The view printer recurses depth first through each ViewGroup, adding two spaces of
 * indent per level.
 */
package com.sytador.easylisteningspeaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.sytador.easylisteningspeaker.components.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/**
 * The app's start on its host here: Robolectric creates App and starts MainActivity as the launcher
 * does (and again with FRAGMENT = 3, as the booster notification does), then this prints what each
 * of the four pages shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** What the host provides: a wired output, media info for the raw sound, granted permissions. */
    public static void provideHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting every permission MainActivity lists means PermissionHelper finds none missing,
        // as the permission test's first check shows.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        // The AudioManager shadow reports exactly one output device: wired headphones.
        shadowOf((AudioManager) app.getSystemService(AudioManager.class)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        // Every data source gets the same media info: 500 ms long with no preparation delay. This
        // lets MediaPlayer prepare and play the raw sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void start() {
        provideHost();
        print(Robolectric.buildActivity(MainActivity.class).setup().get());
        Intent booster = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FRAGMENT", 3);
        print(Robolectric.buildActivity(MainActivity.class, booster).setup().get());
    }

    static void print(MainActivity activity) {
        // Idling first lets fragments the pager adds in posted work reach the fragment manager
        // before it is read.
        ShadowLooper.idleMainLooper();
        System.out.println("== MainActivity, page " + activity.pager.getCurrentItem() + " selected");
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("-- " + page.getClass().getSimpleName());
            print(page.getView(), "  ");
        }
    }

    static void print(View view, String indent) {
        // getResourceEntryName is only called for real ids, because NO_ID has no entry; views
        // without an id print no #name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id));
        // Empty texts are left out. As an example, a seek bar at 5 of a maximum of 15 prints as
        // SeekBar #sb_media 5/15, since SeekBar is a ProgressBar.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        if (view instanceof ProgressBar) line.append(" ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        // Both INVISIBLE and GONE count as hidden.
        if (view.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each child is printed one indent level deeper than its parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
