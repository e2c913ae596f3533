package com.sytador.easylisteningspeaker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;

import androidx.core.content.res.ResourcesCompat;

import com.sytador.easylisteningspeaker.components.BoosterService;
import com.sytador.easylisteningspeaker.fragments.BoosterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Static bridge between the booster UI and the booster service. A non-null service is the only
 * "running" flag; there is no separate boolean.
 */
public class BoosterController {

    /**
     * One audio session the booster can act on. The enhancer field stays null until attachEnhancer
     * runs and is set back to null by detachEnhancer.
     */
    public static class Session {
        public int id;
        public String label;
        public Drawable icon;
        public LoudnessEnhancer enhancer;

        /**
         * addSession passes the application label, which the spinner shows as its text.
         */
        public Session(int id, String label, Drawable icon) {
            this.id = id;
            this.label = label;
            this.icon = icon;
        }
    }

    public static class State {
        /**
         * The booster fragment's spinner adapter is built on this same list instance, so sessions
         * added or removed here are what the spinner reads by position.
         */
        public static List<Session> m_sessions = new ArrayList<>();
        /**
         * Gain in millibels, the unit LoudnessEnhancer.setTargetGain takes. It starts at 0 and is
         * kept while stopped, so the next attach picks it up.
         */
        public static int m_enhancer_gain;
    }

//region Attributes
    private static BoosterFragment fragment;
    /**
     * Set from outside through setService and cleared in stopBooster. isRunning depends only on
     * this being non-null.
     */
    private static BoosterService service;
//endregion

//region Setters and Getters
    public static void setService(BoosterService service) {
        BoosterController.service = service;
    }

    public static void setFragment(BoosterFragment fragment) {
        BoosterController.fragment = fragment;
    }
//endregion

    public static void startBooster() {
        // Only starts when no service is registered, so repeated calls do nothing. Needs
        // setFragment first, because the context comes from the fragment.
        if (service == null) {
            Context context = fragment.getContext();

            // Start the service
            Intent intent = new Intent(context, BoosterService.class);
            context.startService(intent);

            // Enhancers are attached right after the start request, without waiting for the
            // service to register.
            attachEnhancers();
        }
    }
    public static void stopBooster() {
        if (service != null) {
            Context context = fragment.getContext();

            // Close the service
            Intent intent = new Intent(context, BoosterService.class);
            context.stopService(intent);

            // Releases every enhancer before the flag is cleared. Later session changes then see
            // the booster as stopped and don't touch enhancers.
            detachEnhancers();

            service = null;
        }
    }

//region Enhancer Controls
    private static void attachEnhancers() {
        // Attach enhancer to each session
        for(Session session:State.m_sessions)
            if (session.enhancer == null)
                attachEnhancer(session);

        // Update enhancers with current state
        updateEnhancers(getEnhancerGain());
    }
    /**
     * Skips sessions without an enhancer, so calling this twice does no harm.
     */
    private static void detachEnhancers() {
        // Detach enhancer from each session
        for(Session session:State.m_sessions)
            if (session.enhancer != null)
                detachEnhancer(session);
    }

    private static void updateEnhancers(int gain) {
        // Update every session's enhancer with the given values
        for(Session session:State.m_sessions)
            if (session.enhancer != null)
                session.enhancer.setTargetGain(gain);
    }
    /**
     * The value is always stored, even when stopped, so sessions attached later start at this
     * gain.
     */
    public static void setEnhancerGain(int value) {
        // Update Enhancer gain
        State.m_enhancer_gain = value;

        // If booster state == running, then update gain for enhancer objects
        if (isRunning())
            updateEnhancers(value);
    }
//endregion

//region Sessions Control
    public static void addSession(Context context, int id, String pkg) {
        // Ensure session dont exists
        boolean already_exist = false;
        // Session ids are kept unique, so adding the same id twice is ignored.
        for (int k=0; k<State.m_sessions.size(); k++) {
            if(State.m_sessions.get(k).id == id) {
                already_exist = true;
                break;
            }
        }

        if (!already_exist) {
            PackageManager pm = context.getPackageManager();
            String label;
            Drawable icon;

            // Get application information
            try {
                ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
                label = pm.getApplicationLabel(app).toString();
                icon = pm.getApplicationIcon(app);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed, the session still gets added with a placeholder
                // label and the launcher icon.
                label = "Unknown";
                icon = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null);
            }

            // Create new sessions
            Session session = new Session(id, label, icon);

            // Add session to sessions list
            State.m_sessions.add(session);

            // If service is already running, then run an enhancer for this session
            if (isRunning())
                attachEnhancer(session);
        }

    }
    /**
     * Removes the first session with this id. addSession keeps ids unique, so there is at most
     * one.
     */
    public static void removeSession(int id)
    {
        // Search session and remove it
        for (int k=0; k<State.m_sessions.size(); k++) {
            if(State.m_sessions.get(k).id == id) {
                Session session = State.m_sessions.remove(k);

                // If enhancer of this session was running, stop it. startBooster attaches enhancers
                // before the service registers, and a session added in between has none.
                if (session.enhancer != null)
                    detachEnhancer(session);

                // Stops at the first match, since no second session can share the id.
                return;
            }
        }
    }

    /**
     * Builds a new enhancer on the session's audio id with the stored gain. Inside this class it
     * is only called when the session's enhancer is null.
     */
    public static void attachEnhancer(Session s) {
        // Attach enhancer to this session
        s.enhancer = new LoudnessEnhancer(s.id);
        s.enhancer.setEnabled(true);
        s.enhancer.setTargetGain(getEnhancerGain());
    }
    /**
     * Expects a non-null enhancer. The reference is cleared after release because a released
     * effect can't be used again.
     */
    public static void detachEnhancer(Session s) {
        // Detach enhancer to this session
        s.enhancer.setEnabled(false);
        s.enhancer.release();
        s.enhancer = null;
    }
//endregion

    public static boolean isRunning() { return service != null; }
    public static int getEnhancerGain() { return State.m_enhancer_gain; }

    /**
     * Broadcasts the standard "audio effect session opened" notice for this id under this app's
     * package name. closeAudioFx sends the matching close.
     */
    public static void openAudioFx(Context context, int id) {
        Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, id);
        context.sendBroadcast(i);
    }
    public static void closeAudioFx(Context context, int id) {
        Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, id);
        context.sendBroadcast(i);
    }
}
