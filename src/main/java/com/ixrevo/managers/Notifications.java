/*
 * Builds and posts the app's smoking, consent and text notifications through the system
 * NotificationManager. Each builder call gets the same title and icon and a group key. On Android
 * O and later it registers a channel group and a channel before posting, while older versions get
 * priority, vibration and lights set on the builder instead. Fixed ids make a repost replace the
 * shown notification. The static notificationCount is written by createSmokingNotification and
 * reset to 1 by dismissNotifications.
 */
package com.ixrevo.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ixrevo.receivers.DeleteNotificationReceiver;
import com.ixrevo.smokebeat.R;
import com.ixrevo.ui.CigaretteConfirmActivity;
import com.ixrevo.ui.MainActivityNew;

/**
 * Class that make different types of notifications. Depending on case
 */
public class Notifications {

    /**
     * These ids serve both as the builder's group key and, on O and later, as the id of the
     * NotificationChannelGroup that is created.
     */
    public static String CONCENT_GROUP_ID = "concent";
    public static String CONCENT_GROUP_NAME = "concent";

    public static String TEXT_GROUP_ID = "text";
    public static String TEXT_GROUP_NAME = "text";

    public static String SMOKED_GROUP_ID = "Smoked";
    public static String SMOKED_GROUP_NAME = "Smoked";

    /**
     * These ids are passed to notify, so posting again under the same id replaces the shown
     * notification rather than adding one. dismissNotifications cancels by these values.
     */
    public static int notificationIdSmoking = 1;
    public static int notificationIdConcent = 2;
    public static int notificationIdText = 3;
    public static int notificationIdFirmwareUpdate = 4;

    /**
     * Holds the last count given to createSmokingNotification; dismissNotifications puts it back
     * to 1 on cancelAll or when cancelling the smoking id.
     */
    public static int notificationCount = 1;

    /**
     * General intent actions. Used for incoming intents to activity/service/receiver
     */
    public static final String CLICK_ACTION = "action_click";
    /**
     * CLICK_ACTION is set on the tap intents of consent and text notifications so the receiving
     * component can tell a tap apart.
     */
    public static final String CLICK_ACTION_MULTIPLE = "action_click_multiple";

    public static final String YES_ACTION = "action_yes";
    public static final String NO_ACTION = "action_no";

    public static void startChanel(String arg){

    }

    /**
     * The count picks the tap target: 1 opens MainActivityNew with the "is_smoked_notification"
     * extra, and any other value opens CigaretteConfirmActivity. For example, count 3 opens the
     * confirm screen and shows badge number 3. myAlert selects high or low importance and
     * vibration.
     */
    public static void createSmokingNotification(Context context, String text, int count, boolean myAlert) {
        notificationCount = count;
        Intent intent;
        if (notificationCount == 1) {
            intent = new Intent(context, MainActivityNew.class);
            intent.putExtra("is_smoked_notification", true);
        } else {
            intent = new Intent(context, CigaretteConfirmActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call whose intent matches the
        // earlier one reuses that PendingIntent and only refreshes its extras.
        pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null);
        notificationBuilder
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_png)
                .setContentIntent(pendingIntent);

        notificationBuilder.setGroup(SMOKED_GROUP_ID);
        // Both myAlert branches use this one id, so alert and quiet posts share a single channel.
        String channelId = "my_channel_01";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel;
            if (myAlert) {
                channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            } else {
                // Low importance shows the notification without sound, as PRIORITY_LOW does
                // before O.
                channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            }

            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            // Vibration is only switched on for alert posts, so quiet posts stay silent on O and
            // later.
            channel.enableVibration(myAlert);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(SMOKED_GROUP_ID, SMOKED_GROUP_NAME);
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            notificationManager.createNotificationChannel(channel);

        } else {
            // Before O, the builder carries these settings itself. {100, 250} waits 100 ms and
            // vibrates 250 ms, {0} does not vibrate, and the light blinks red 500 ms on and 5000
            // ms off.
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setPriority(myAlert ? Notification.PRIORITY_HIGH : Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(context, R.color.transparent))
                    .setVibrate(myAlert ? new long[]{100, 250} : new long[]{0})
                    .setLights(Color.RED, 500, 5000);
        }

        // Set on all versions; NotificationCompat ignores the channel id before O.
        notificationBuilder.setChannelId(channelId);

        notificationBuilder.setContentText(text);
        // Not auto-cancelled and ongoing, so a tap or swipe leaves it in place; it goes away
        // through dismissNotifications.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setNumber(notificationCount);
        // Always id 1, so each call updates the one smoking notification in place with the new
        // text and count.
        notificationManager.notify(notificationIdSmoking, notificationBuilder.build());
    }

    public static void createConcent(Context context, String message, String id) {
        Intent intent = new Intent(context, DeleteNotificationReceiver.class);
        intent.setAction(CLICK_ACTION);
        intent.putExtra("organization_read", id);
        // Its own request code: the text notification's default tap intent differs only in extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationIdConcent, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null);
        notificationBuilder
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_png)
                .setContentIntent(pendingIntent);

        notificationBuilder.setGroup(CONCENT_GROUP_ID);

        // This swipe intent has no action, and it is registered with request code 0 and flags 0.
        // createTextNotification builds the same one, so both resolve to a single PendingIntent.
        Intent swipeIntent = new Intent(context, DeleteNotificationReceiver.class);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, swipeIntent, 0);

        notificationBuilder.setDeleteIntent(deletePendingIntent);
        // This channel is always created with high importance and vibration, whatever the message
        // is.
        String channelId = "Concent";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel;
            channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);


            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(CONCENT_GROUP_ID, CONCENT_GROUP_NAME);
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            notificationManager.createNotificationChannel(channel);

        } else {
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(context, R.color.transparent))
                    .setVibrate(new long[]{100, 250})
                    .setLights(Color.RED, 500, 5000);
        }



        notificationBuilder.setChannelId(channelId);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        // The fixed id means a newer consent message replaces the one still shown.
        notificationManager.notify(notificationIdConcent, notificationBuilder.build());
    }

    /**
     * A null id cancels every notification this app posted and resets the count. A non-null id
     * cancels only that one, and the count is reset only for the smoking id. For example, passing
     * 3 removes the text notification and leaves the count as it is.
     */
    public static void dismissNotifications(Context context, Integer idToDismiss) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (idToDismiss == null) {
            notificationManager.cancelAll();
            notificationCount = 1;
        } else {
            notificationManager.cancel(idToDismiss);
            if (idToDismiss.equals(notificationIdSmoking))
                notificationCount = 1;
        }
    }


    /**
     * Builds an activity PendingIntent for cls with CLICK_ACTION, request code 0 and
     * FLAG_UPDATE_CURRENT, then hands it to the overload below.
     */
    public static void createTextNotification(Context context, String text, Class<?> cls, boolean isOngoing, boolean isAutoCancel, int notificationId) {
        Intent intent = new Intent(context, cls);
        intent.setAction(CLICK_ACTION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        createTextNotification(context, text, isOngoing, isAutoCancel, pendingIntent, notificationId);
    }

    public static void createTextNotification(Context context, String text, boolean isOngoing, boolean isAutoCancel, PendingIntent pendingIntent, int notificationId) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null);
        // With no tap intent given, a tap falls back to a CLICK_ACTION broadcast to
        // DeleteNotificationReceiver.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, DeleteNotificationReceiver.class);
            intent.setAction(CLICK_ACTION);
            pendingIntent = PendingIntent.getBroadcast(context, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification_png)
                .setContentIntent(pendingIntent);

        notificationBuilder.setGroup(TEXT_GROUP_ID);

        Intent swipeIntent = new Intent(context, DeleteNotificationReceiver.class);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, swipeIntent, 0);

        notificationBuilder.setDeleteIntent(deletePendingIntent);
        String channelId = "text";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel;
            channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);


            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(CONCENT_GROUP_ID, TEXT_GROUP_NAME);
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            notificationManager.createNotificationChannel(channel);

        } else {
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(context, R.color.transparent))
                    .setVibrate(new long[]{100, 250})
                    .setLights(Color.RED, 500, 5000);
        }



        notificationBuilder.setChannelId(channelId);
        notificationBuilder.setContentText(text);
        // The content text is the collapsed single line, and BigTextStyle shows the whole text
        // when the notification is expanded.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(text));
        notificationBuilder.setAutoCancel(isAutoCancel);
        notificationBuilder.setOngoing(isOngoing);
        // -1 selects the default notificationIdText (3). Any other id, such as
        // notificationIdFirmwareUpdate (4), posts alongside it instead of replacing it.
        notificationManager.notify(notificationId == -1 ? notificationIdText : notificationId, notificationBuilder.build());
    }
}
