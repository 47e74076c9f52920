/*
 * Turns each incoming push message into a notification, reading the alarm, sound and vibrate
 * preferences anew for every message, so a changed setting applies from the next message on. On
 * Android O and later the sound and vibrate choice is carried by a channel chosen per combination;
 * on older versions the builder defaults carry it.
 */
package com.dorvivia.mobilecontact.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.IntroActivity;
import com.google.android.gms.gcm.GcmListenerService;
import com.library.utils.PreferUtil;

/**
 * 푸시 수신: 알림 설정(pushAlarm)이 켜져 있을 때만 받은 메시지를 알림으로 보여준다. 소리(pushSound)와
 * 진동(pushVibrate)은 각 설정을 따르고, 알림을 누르면 인트로 화면부터 앱이 열린다.
 */
public class PushListenerService extends GcmListenerService {
    /**
     * Every notification uses this one id, so a new message replaces the one still shown instead
     * of adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // With the alarm setting off the message is dropped and nothing is kept for later.
        if (!PreferUtil.getPreferencesBoolean(this, "pushAlarm")) {
            return;
        }
        boolean sound = PreferUtil.getPreferencesBoolean(this, "pushSound");
        boolean vibrate = PreferUtil.getPreferencesBoolean(this, "pushVibrate");

        // 채널의 소리와 진동은 만든 뒤 바꿀 수 없으므로 설정 조합마다 채널을 둔다.
        String channelId = "push" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        // With sound on and vibrate off the id is "push_sound"; with both off it is just "push".
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its sound and vibration unchanged,
            // so running this for every message does no harm.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.title_alarm), NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass 0; Android 12 and later
        // reject a PendingIntent that has no mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // If the message has no "message" key, getString returns null and the notification shows
        // no text. The defaults take effect only before O, where no channel exists.
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
