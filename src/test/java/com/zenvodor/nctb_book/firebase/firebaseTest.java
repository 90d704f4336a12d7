/*
 * Feeds the firebase messaging service RemoteMessages built from a Bundle and inspects the
 * NotificationManager through Robolectric shadows. A message with notification entries yields one
 * notification per message in the app's channel. Its tap intent opens LauncherActivity with the
 * message's url under "1", the extra LauncherActivity.onCreate opens. A message with only data
 * posts nothing.
 */
package com.zenvodor.nctb_book.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.nctb_book.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class firebaseTest {

    /**
     * The gcm.n entries give the message a title and body; the url goes in as plain data under
     * "1".
     */
    RemoteMessage message(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", "Body of " + title);
        bundle.putString("1", url);
        return new RemoteMessage(bundle);
    }

    @Test
    public void eachPushMessageGetsANotificationThatOpensTheLauncherWithItsUrl() {
        // setupService also runs the service's onCreate before the messages arrive.
        firebase service = Robolectric.setupService(firebase.class);
        service.onMessageReceived(message("New books", "https://news.example/1"));
        service.onMessageReceived(message("More books", "https://news.example/2"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per message received.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("wwe_bangla", shadowOf(manager).getNotificationChannels().get(0).getId());
        // The second message's notification is looked up by id 2.
        Notification second = shadowOf(manager).getNotification(2);
        assertEquals("More books", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body of More books", second.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the PendingIntent is what a tap would start.
        Intent open = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/2", open.getStringExtra("1"));
    }

    @Test
    public void dataOnlyPushMessagePostsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("1", "https://news.example/3");
        Robolectric.setupService(firebase.class).onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
