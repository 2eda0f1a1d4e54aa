/*
 * Sets up the app's two high-importance notification channels, posts ad hoc notifications that
 * open an intent given by the caller, and statically checks whether the app has a foreground
 * process. createChannels has to run on Android 8+ before anything posts to EKATOLIK_ALARM_ID or
 * EKATOLIK_SERVER_NOTIFICATION_ID, because on those versions a channel fixes the sound, lights and
 * vibration. createChannels and showNotificationMessage read mContext, so they need an instance
 * built with the context constructor. The NotificationManager used for channels is fetched on
 * first use and cached in mManager.
 */
package id.fentezo.ekatolik;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.List;

public class NotificationUtils {

    MediaPlayer mediaPlayer;
    private String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Channel IDs are the lasting keys; once a channel with an ID exists, the system keeps its
     * sound and vibration, so later edits to these settings do not reach devices where the ID was
     * already created.
     */
    public static final String EKATOLIK_ALARM_ID = "ekatolik-alarm_id";
    public static final String EKATOLIK_ALARM_NAME = "eKatolik Alarm";
    public static final String EKATOLIK_SERVER_NOTIFICATION_ID = "ekatolik-server-notification_id";
    public static final String EKATOLIK_SERVER_NOTIFICATION_NAME = "eKatolik Server Notification";

    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtils() {
    }

    public NotificationUtils(Context context) {
        super();
        mContext = context;
    }

    public void createChannels() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // create android channel
            NotificationChannel androidChannel = new NotificationChannel(EKATOLIK_ALARM_ID,
                    EKATOLIK_ALARM_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            androidChannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this channel
            androidChannel.setLightColor(Color.GREEN);
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setSound(Uri.parse("android.resource://"
                            + mContext.getPackageName() + "/"
                            + R.raw.azan_notification),
                        new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build()
            );

            getManager().createNotificationChannel(androidChannel);

            // create server notification channel
            NotificationChannel serverchannel = new NotificationChannel(EKATOLIK_SERVER_NOTIFICATION_ID,
                    EKATOLIK_SERVER_NOTIFICATION_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            // Sets whether notifications posted to this channel should display notification lights
            serverchannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            serverchannel.enableVibration(true);
            // Sets the notification light color for notifications posted to this channel
            serverchannel.setLightColor(Color.GRAY);
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            serverchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Same settings as the alarm channel except for a different raw sound and a gray
            // light.
            serverchannel.setSound(Uri.parse("android.resource://"
                            + mContext.getPackageName() + "/"
                            + R.raw.gracefull),
                        new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build()
            );

            getManager().createNotificationChannel(serverchannel);
        }
    }

    /**
     * Looks up the NotificationManager on the first call and returns the cached one afterwards;
     * mContext must be set by then.
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    // Posts a notification that opens the given intent when tapped.
    public void showNotificationMessage(String title, String message, Intent intent) {

        // A null or empty message posts nothing, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(message))
            return;

        String timeStamp = String.valueOf(new Date().getTime());
        // The ID is the last five digits of the current epoch millis, in the range 0 to 99999; a
        // time string ending in "04321" gives 4321. IDs repeat every 100 seconds, so calls exactly
        // 100 s apart, or in the same millisecond, share an ID and the later notification replaces
        // the earlier one.
        int notifyID = Integer.valueOf(timeStamp.substring(timeStamp.length() - 5));

        // The same ID serves as the request code; FLAG_CANCEL_CURRENT cancels any earlier
        // PendingIntent with that code, so the extras of the new intent are the ones delivered on
        // tap.
        PendingIntent pending_intent = PendingIntent.getActivity(mContext,
                notifyID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Only the branch for Android 7 and earlier uses this URI; on 8+ the channel's own sound
        // plays.
        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.azan_notification);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Posts to the alarm channel, so on Android 8+ sound, lights and vibration come from
            // the settings in createChannels.
            final Notification.Builder builder = new Notification.Builder(mContext, EKATOLIK_ALARM_ID)
                    .setSmallIcon(R.drawable.ic_ekatolik_push)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pending_intent)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setShowWhen(true)
                    .setWhen(new Date().getTime());

            final Notification notification = builder.build();
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyID, notification);
        } else {
            // On Android 7 and earlier the sound is set per notification, and BigTextStyle lets a
            // long message expand.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_ekatolik_push)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pending_intent)
                    .setSound(uri)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setShowWhen(true)
                    .setWhen(new Date().getTime());

            final Notification notification = builder.build();
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyID, notification);
        }

    }

    /**
     * Method checks if the app is in background or not
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts as true and turns false once any foreground process lists this package, so an
        // empty process list reports background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

            // Only IMPORTANCE_FOREGROUND counts; processes that are merely visible or running a
            // service are treated as background.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                for (String activeProcess : processInfo.pkgList) {

                    if (activeProcess.equals(context.getPackageName())) {

                        isInBackground = false;

                    }

                }

            }

        }

        return isInBackground;
    }
}
