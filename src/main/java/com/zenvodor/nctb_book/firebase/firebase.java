/*
 * Turns incoming push messages into local notifications. Each message is logged, and one that
 * carries a notification part becomes a notification that opens LauncherActivity with the
 * message's data entry "1" as extra "1". A counter kept in the "myprefs" preferences gives each
 * notification its own id, so new ones never replace earlier ones.
 */
package com.zenvodor.nctb_book.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.ui.LauncherActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class firebase extends FirebaseMessagingService {
    String lastMessage = "";

    /**
     * Reads the stored counter, adds one and writes it back, so a stored 4 yields notification id
     * 5. The first call gets id 1, because the default is 0. The same id serves as the
     * PendingIntent request code, which keeps each notification's pending intent, and so its url
     * extra, separate. FLAG_ONE_SHOT lets that intent fire only once.
     */
    void showNotification(Context context, String body, String url, String title) {

        SharedPreferences sharedPreferences = getSharedPreferences("myprefs", MODE_PRIVATE);
        int notificationId = sharedPreferences.getInt("unique_notification_id", 0);
        notificationId++;
        sharedPreferences.edit().putInt("unique_notification_id", notificationId).apply();

        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("1", url);

        // CLEAR_TOP brings an existing LauncherActivity to the top instead of stacking a second
        // copy over the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // "wwe_bangla" is the channel that BookApplication.onCreate creates on Android O and
        // later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "wwe_bangla").setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(body)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Logs the message and, when it has a notification part, posts a notification with its title,
     * its body and the data entry "1" as url.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d("fcm", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("fcm", "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d("fcm", "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }

        if (remoteMessage.getNotification() == null)
            return;
        String body = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        // Null when the data payload has no "1" entry; it is passed on as is.
        String url = remoteMessage.getData().get("1");
        showNotification(getApplicationContext(), body, url, title);
    }
}
