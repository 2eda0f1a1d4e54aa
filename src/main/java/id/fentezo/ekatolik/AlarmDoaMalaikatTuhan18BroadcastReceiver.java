/*
 * Handles each firing of the 18:00 alarm by posting a fixed-ID notification that opens
 * MainActivity with an extras bundle, then booking the next 18:00 alarm, because setAlarmClock
 * alarms fire only once. The notification is posted only when the current hour is 18, so a
 * delivery at another hour reschedules without notifying. The rescheduled PendingIntent reuses
 * request code 9918 and this receiver component, matching the intent held by
 * AlarmDoaMalaikatTuhan18, so that module's deleteAlarmDoa cancels it.
 */
package id.fentezo.ekatolik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class AlarmDoaMalaikatTuhan18BroadcastReceiver extends BroadcastReceiver {

    /**
     * Fixed ID, so each new 18:00 notification replaces an unread one from an earlier day.
     */
    private static final int NOTIFICATION_ID_MALAIKAT18 = 8818;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmDoaModule", "Alarm Doa Notification....");

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String data = "AlarmDoa18";
        String msg = "Saatnya berdoa Doa Malaikat Tuhan";

        Bundle bundle = new Bundle();
        bundle.putString("alarmType", "AlarmDoa");
        bundle.putString("message", data);

        // MainActivity receives alarmType "AlarmDoa" and message "AlarmDoa18" nested in the
        // "notification" extra.
        notificationIntent.putExtra("notification", bundle);

        // Request code 7718 differs from the 12:00 receiver's 7712; intents to the same activity
        // that differ only in extras would otherwise resolve to one shared PendingIntent.
        PendingIntent pending_intent = PendingIntent.getActivity(context, 7718, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // On Android 8+ this channel must already exist, as set up by
        // NotificationUtils.createChannels, or the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.EKATOLIK_ALARM_ID)
                .setContentIntent(pending_intent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Alarm")
                .setContentText(msg)
                .setAutoCancel(true);

        Calendar now = Calendar.getInstance();
        // A delivery at 19:05 fails this check and skips the notification, but still reaches the
        // rescheduling below.
        if(now.get(Calendar.HOUR_OF_DAY) == 18) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(NOTIFICATION_ID_MALAIKAT18, builder.build());
            
        }

        // schedule the next alarm
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, 18);
        alarmTime.set(Calendar.MINUTE, 0);
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        // today's time has already passed, so schedule for tomorrow
        if(now.get(Calendar.HOUR_OF_DAY) >= 18) {
            // When the alarm fires at 18:00 the hour is 18, so the next alarm lands on tomorrow
            // 18:00 instead of firing again today.
            alarmTime.add(Calendar.DATE, 1);
        }

        int requestCode = 9918;
        Intent newintent = new Intent(context, AlarmDoaMalaikatTuhan18BroadcastReceiver.class);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, requestCode, newintent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), nextPendingIntent), nextPendingIntent);
    }
}
