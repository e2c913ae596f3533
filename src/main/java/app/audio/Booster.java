/*
 * Keeps one LoudnessEnhancer per registered audio session and drives them all from one shared
 * gain. All state is static. BoosterState holds the gain and the EffectSlot list, and a non-null
 * service is what counts as running. attachEffect adds a slot for a session, but builds its
 * enhancer only while running. startBooster starts BoosterService and builds enhancers for all
 * slots, while stopBooster releases them and clears service. setGlobalGain always stores the value
 * but pushes it to enhancers only while running, so a later start applies it through reapplyAll.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.audiofx.LoudnessEnhancer;

import com.sytador.easylisteningspeaker.R;
import com.sytador.easylisteningspeaker.components.BoosterService;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import app.audio2.BoosterFragment;

public class Booster {
    
    /**
     * Non-null means the booster counts as running. It is assigned through setService and cleared
     * by stopBooster.
     */
    public static BoosterService service;
    /**
     * Supplies the Context used by startBooster and stopBooster, so it must be set before either
     * of them does any work.
     */
    public static BoosterFragment host;

    /**
     * Registers a session once. A repeated sessionId returns before any lookup, so the first
     * call's label, icon and enhancer stay.
     */
    public static void attachEffect(Context context, int sessionId, String packageName) {
        // Check if session is already being used
        for (int i = 0; i < BoosterState.effects.size(); i++) {
            if (BoosterState.effects.get(i).sessionId == sessionId) {
                return;
            }
        }

        PackageManager packageManager = context.getPackageManager();
        String appTitle;
        Drawable appIcon;
        
        // Get icon and title
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            appTitle = packageManager.getApplicationLabel(applicationInfo).toString();
            appIcon = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Resources resources = context.getResources();
            int mipmapid = R.mipmap.ic_launcher;
            appIcon = ResourcesCompat.getDrawable(resources, mipmapid, null);
            appTitle = "Unknown";
        }
        
        // Create and register effect
        EffectSlot effectSlot = new EffectSlot(sessionId, appTitle, appIcon);
        // The slot is listed before any enhancer exists, so if the service is not running now,
        // reapplyAll can build the enhancer later.
        BoosterState.effects.add(effectSlot);
        
        // Enable effect if service is running
        if (isServiceRunning())
            enableEffect(effectSlot);
    }

    /**
     * Assigns a new enhancer without releasing an existing one, so callers pass slots whose
     * enhancer is null, as attachEffect and reapplyAll do. setTargetGain takes millibels: after
     * setGlobalGain(600) while stopped, a slot enabled on start gets a 6 dB boost at once.
     */
    public static void enableEffect(EffectSlot effectSlot) {
        // Create enhancer
        effectSlot.enhancer = new LoudnessEnhancer(effectSlot.sessionId);
        effectSlot.enhancer.setEnabled(true);
        
        // Apply currently set global gain to the new effect
        effectSlot.enhancer.setTargetGain(getGlobalGain());
    }

    /**
     * Builds enhancers only for slots lacking one, then sets the stored gain on every enhancer,
     * older ones included, so afterwards all slots share one gain.
     */
    public static void reapplyAll() {
        // Enable all effects
        for (EffectSlot effectSlot : BoosterState.effects) {
            if (effectSlot.enhancer == null)
                enableEffect(effectSlot);
        }
        
        // Apply currently set global gain to all effects
        applyGain(getGlobalGain());
    }

    /**
     * Broadcasts the standard close-session action for sessionId under this app's package name.
     * BoosterState and any enhancer are left untouched.
     */
    public static void closeSession(Context context, int sessionId) {
        Intent intent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.PACKAGE_NAME", context.getPackageName());
        intent.putExtra("android.media.extra.AUDIO_SESSION", sessionId);
        context.sendBroadcast(intent);
    }

    /**
     * Requires a non-null enhancer. Disabling comes before release, and nulling the field marks
     * the slot inactive so that reapplyAll will build a fresh enhancer for it.
     */
    public static void disableEffect(EffectSlot effectSlot) {
        effectSlot.enhancer.setEnabled(false);
        effectSlot.enhancer.release();
        effectSlot.enhancer = null;
    }

    /**
     * Slots stay in the list and only their enhancers are released, so a later reapplyAll rebuilds
     * them.
     */
    public static void disableAll() {
        // Disable all effects
        for (EffectSlot effectSlot : BoosterState.effects) {
            if (effectSlot.enhancer != null)
                disableEffect(effectSlot);
        }
    }

    public static int getGlobalGain() {
        return BoosterState.gain;
    }

    public static boolean isServiceRunning() {
        return service != null;
    }

    /**
     * Counterpart of closeSession using the open action; it also leaves BoosterState untouched.
     */
    public static void openSession(Context context, int sessionId) {
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
        intent.putExtra("android.media.extra.PACKAGE_NAME", context.getPackageName());
        intent.putExtra("android.media.extra.AUDIO_SESSION", sessionId);
        context.sendBroadcast(intent);
    }

    public static void removeEffect(int sessionId) {
        // Remove effect from list and disable its enhancer if it has one. startBooster creates
        // enhancers before the service registers, and a slot added in between has none.
        for (int i = 0; i < BoosterState.effects.size(); i++) {
            if (BoosterState.effects.get(i).sessionId == sessionId) {
                EffectSlot effectSlot = BoosterState.effects.remove(i);
                if (effectSlot.enhancer != null)
                    disableEffect(effectSlot);
                // attachEffect keeps sessionIds unique, so stopping at the first match is enough,
                // and it also avoids stepping through indexes shifted by the removal.
                break;
            }
        }
    }

    /**
     * Example: setGlobalGain(1000) while stopped only stores 1000, and startBooster later applies
     * it to every slot.
     */
    public static void setGlobalGain(int targetGain) {
        // Set global gain, and apply to all effects if service is running
        BoosterState.gain = targetGain;
        if (isServiceRunning()) {
            applyGain(targetGain);
        }
    }

    public static void setHost(BoosterFragment boosterFragment) {
        host = boosterFragment;
    }

    public static void setService(BoosterService boosterService) {
        service = boosterService;
    }

    /**
     * Does nothing when a service is already registered. host and its Context must be non-null
     * when this branch runs.
     */
    public static void startBooster() {
        if (service == null) {
            Context context = host.getContext();
            context.startService(new Intent(context, BoosterService.class));
            reapplyAll();
        }
    }

    /**
     * disableAll releases the enhancers before service is cleared. With service cleared,
     * attachEffect and setGlobalGain stop touching enhancers until the next start.
     */
    public static void stopBooster() {
        if (service != null) {
            Context context = host.getContext();
            context.stopService(new Intent(context, BoosterService.class));
            disableAll();
            service = null;
        }
    }

    /**
     * Skips slots without an enhancer and does not store gain, so BoosterState.gain stays as it
     * was.
     */
    public static void applyGain(int gain) {
        for (EffectSlot effectSlot : BoosterState.effects) {
            if (effectSlot.enhancer != null)
                effectSlot.enhancer.setTargetGain(gain);
        }
    }

    /**
     * Static, so every caller shares one gain, starting at 0, and one slot list kept in attach
     * order.
     */
    public static class BoosterState {
        public static int gain;
        public static List<EffectSlot> effects = new ArrayList<>();
    }

    /**
     * enhancer is null whenever the slot has no live effect: before enabling, after disableEffect
     * and while the booster is stopped.
     */
    public static class EffectSlot {
        public Drawable icon;
        public String label;
        public LoudnessEnhancer enhancer;
        public int sessionId;

        public EffectSlot(int sessionId, String label, Drawable icon) {
            this.sessionId = sessionId;
            this.label = label;
            this.icon = icon;
        }
    }
}
