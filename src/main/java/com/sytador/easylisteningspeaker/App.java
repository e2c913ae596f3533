package com.sytador.easylisteningspeaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.preference.PreferenceManager;

import app.audio.PremiumFacade;

/**
 * The application. Holds the app-wide settings and the audio manager, both set up in onCreate.
 */
public class App extends Application {

    public static Settings settings;
    public static AudioManager audioManager;

    /**
     * User settings backed by the default shared preferences.
     */
    public static class Settings {
        public static final String KEY_BOOSTER_ENABLED = "booster_enabled";

        public SharedPreferences prefs;

        public Settings(Context context) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        /**
         * On unless the user turned it off.
         */
        public boolean isBoosterEnabled() {
            return prefs.getBoolean(KEY_BOOSTER_ENABLED, true);
        }

        public void setBoosterEnabled(boolean enabled) {
            prefs.edit().putBoolean(KEY_BOOSTER_ENABLED, enabled).apply();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new Settings(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PremiumFacade.configurePremium(this);
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }
}
