/*
 * Keeps a foreground notification up while the loudness booster setting is on, and stops the
 * service when it is off. Each start command first hands the service to Booster, then checks the
 * setting and posts the notification. Tapping the notification opens MainActivity with extras that
 * ask for fragment 3 and mark the launch as coming from the notification.
 */
package com.sytador.easylisteningspeaker.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sytador.easylisteningspeaker.App;
import com.sytador.easylisteningspeaker.R;

import androidx.core.app.NotificationCompat;

import app.audio.Booster;

public class BoosterService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Booster.setService(this);
        startBoosterForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    public void startBoosterForeground() {
        // The setting is checked on every start command, so a start sent after the booster is
        // turned off ends the service instead of posting a notification.
        if (!App.settings.isBoosterEnabled()) {
            stopSelf();
            return;
        }

        NotificationManager notifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. The channel is created on the first
        // start and found by getNotificationChannel on later starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notifMan.getNotificationChannel("BOOSTER_SERVICE");

            if(channel == null) {
                channel = new NotificationChannel(
                        "BOOSTER_SERVICE",
                        "EarSpy Record",
                        NotificationManager.IMPORTANCE_HIGH
                );
                notifMan.createNotificationChannel(channel);
            }
        }
        Intent notIntent = new Intent(this, MainActivity.class);

        notIntent.putExtra("FRAGMENT", 3);
        notIntent.putExtra("notification", true);
        notIntent.putExtra("show_relaunch", false);

        PendingIntent contIntent = PendingIntent.getActivity(
                this, 0, notIntent, PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BOOSTER_SERVICE")
                .setContentTitle("Booster Service")
                .setContentText(getString(R.string.loudness_booster_is_enabled))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(contIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notif = builder.build();
        // Posting again under the same id on a repeated start replaces the notification instead of
        // adding a second one.
        startForeground(226, notif);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start commands.
        return null;
    }
}
