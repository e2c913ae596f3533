/*
 * Turns the platform's audio-effect session broadcasts into Booster calls: an open broadcast
 * attaches an effect for the session and the sending package, a close broadcast removes it, and
 * any other action is ignored.
 */
package com.sytador.easylisteningspeaker.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import app.audio.Booster;

/**
 * Receives the audio-effect session broadcasts players send, and adds or removes the session in
 * Booster.
 */
public class AudioSessionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When the extra is absent, session is AudioEffect.ERROR, and that value is passed on to
        // Booster as it is.
        int session = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, AudioEffect.ERROR);
        String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);

        if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
            Booster.attachEffect(context, session, packageName);
        } else if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
            Booster.removeEffect(session);
        }
    }
}
