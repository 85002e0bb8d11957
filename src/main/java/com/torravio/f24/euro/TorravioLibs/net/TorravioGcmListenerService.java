/*
 * Receives Firebase data messages and, only while the app reports itself in the background, turns
 * each one into a system notification. The data map becomes a NotificationMessage. Its text is
 * merged with any earlier message stored under the same match id, and it then replaces that
 * message in the shared NotificationStore. A builder is configured from the message, using a
 * channel per message type on Android O and later, and the result is posted under the match's tag
 * and id so that a newer message for the same match replaces the older one on screen.
 */
package com.torravio.f24.euro.TorravioLibs.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.data.NotificationSettings;
import com.torravio.f24.euro.data.NotificationMessage;
import com.torravio.f24.euro.data.NotificationStore;
import com.torravio.f24.euro.ui.app.F24;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TorravioGcmListenerService extends FirebaseMessagingService {

    private String packageName = "com.torravio.f24.euro";
    private String appName = "Futbol24";

    /**
     * Registers a high-importance channel whose id is the message type's string form and whose
     * name comes from NotificationSettings for that type. Android keeps the importance, light and
     * lockscreen settings of a channel id once it exists, so repeated calls for the same type can
     * only change its name and description.
     */
    private void createChannel(NotificationMessage message) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(message.type.toString(), NotificationSettings.getEventLabel(message.type.intValue()), importance);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            message.configureChannel(mChannel);
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDeletedMessages(){}

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from GCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // While the app is in the foreground, incoming messages are dropped without being stored or shown.
        if (AppBootstrap.getInstance().isInBackground()){
            remoteMessage.getFrom();
            Map<String, String> msg = remoteMessage.getData();

            NotificationMessage notification = new NotificationMessage(msg);
            // Check if there is a notification with the same matchId
            NotificationMessage existingNotification = NotificationStore.getInstance().get(notification.matchId);
            // Folding in the stored text keeps earlier events for this match visible in the
            // replacing notification; the stored entry is overwritten right after.
            if (existingNotification != null){
                notification.appendText(existingNotification.text);
            }

            // Store this notification
            NotificationStore.getInstance().put(notification.matchId, notification);
            AppHelper.logDebug("F24 c2dm - TorravioGcmListenerService.onMessageReceived title:'" + notification.title + "' text:'" + notification.text + "' type:'" + notification.type.toString() + "'");

            // Creates an explicit intent for an Activity in your app
            Intent mainActivityIntent = new Intent(this, AppMenu.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this service
            // share one PendingIntent that opens AppMenu.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;
            // On Android O and later the channel must exist before posting, and the builder's
            // channel id must equal the one built from the type in createChannel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(notification);
                builder = new NotificationCompat.Builder(this, notification.type.toString());
            }else{
                builder = new NotificationCompat.Builder(this);
            }
            builder.setSmallIcon(notification.iconResource)
                    .setContentTitle(notification.getDisplayName())
                    .setContentText(notification.text)
                    .setLargeIcon(BitmapFactory.decodeResource(F24.getInstance().getResources(),R.drawable.status_notif_default))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setGroup(notification.getMatchString())
                    .setGroupSummary(true)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.text))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            // Light pattern of 1000 ms on and 2000 ms off; on Android O and later the channel's
            // light settings apply instead.
            builder.setLights(Color.RED, 1000, 2000);

            // The count is only shown as a number once it exceeds 1, e.g. a count of 3 shows 3 and
            // a count of 1 shows nothing.
            if (notification.count > 1) {
                builder.setNumber(notification.count);
            }

            notification.applySound(builder, AppBootstrap.getInstance().isInBackground());
            // Send notification
            android.support.v4.app.NotificationManagerCompat nm = android.support.v4.app.NotificationManagerCompat.from(this);
            // Tag plus id identify the notification, so posting again with the same match string
            // and match id replaces the existing one instead of adding another.
            nm.notify(notification.getMatchString(), notification.matchId, builder.build());
        }

    }
}
