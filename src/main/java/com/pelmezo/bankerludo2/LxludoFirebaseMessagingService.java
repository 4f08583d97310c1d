/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity when tapped, and passes each new registration token to NotificationHelper. Title
 * and body come from the notification payload when present, otherwise from the data map. The data
 * map also becomes extras on the MainActivity intent, which is wrapped in a PendingIntent on a
 * notification in the thunder_push channel.
 */
package com.pelmezo.bankerludo2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmezo.ludobestclub.MainActivity;
import com.pelmezo.ludobestclub.R;

import java.util.Map;

import unnamed.NotificationHelper;
import unnamed.NotificationUtil;

public class LxludoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "LxludoFCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        message.getFrom();
        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> data = message.getData();

        String title = null;
        String body = null;

        // Each field is resolved on its own, so a message may take its title from the notification
        // payload and its body from the data map.
        if (notification != null && notification.getTitle() != null) {
            title = notification.getTitle();
        } else {
            title = data.get("title");
        }

        if (notification != null && notification.getBody() != null) {
            body = notification.getBody();
        } else {
            body = data.get("body");
        }

        // A message with neither text is dropped, and one with only a body gets the app name as
        // its title: no title and body "Hi" shows the app name above "Hi".
        if ((title == null || title.isEmpty()) && (body == null || body.isEmpty())) {
            return;
        }

        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }
        if (body == null) {
            body = "";
        }

        Intent intent = new Intent(this, MainActivity.class);
        // With both flags, a MainActivity already in the task is brought to the top, clearing
        // activities above it, and gets this intent through onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null && !data.isEmpty()) {
            String url = NotificationUtil.firstNonNull(data.get("url"), data.get("link"), data.get("launch_url"));
            String page = NotificationUtil.firstNonNull(data.get("page"), data.get("path"));
            if (url != null) {
                intent.putExtra("fcm_url", url);
            }
            if (page != null) {
                intent.putExtra("notification_page", page);
            }
            // The loop runs after the puts above, so a data key named url replaces fcm_url with its
            // own value.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra("fcm_" + entry.getKey(), entry.getValue());
            }
        }

        // The cast keeps the low 32 bits of the clock, so the value may be negative. It is both
        // the request code and the notification id, so each notification gets its own
        // PendingIntent and slot, unless two messages arrive in the same millisecond.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationUtil.createNotificationChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "thunder_push")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(requestCode, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Runs when Firebase issues a new token, which is handed to NotificationHelper with the
        // application context because that context outlives this service.
        NotificationHelper.saveToken(getApplicationContext(), token);
    }
}
