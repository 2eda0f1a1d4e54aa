/*
 * Handles an alarm broadcast by posting a fixed notification that opens MainActivity, then
 * schedules this same receiver again as an alarm clock 15 minutes later. Each delivery re-arms the
 * next one, so once started the notification repeats about every quarter hour for as long as the
 * broadcasts keep arriving.
 */
package id.fentezo.ekatolik;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class AlarmBroadcastReceiver  extends BroadcastReceiver {
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmDoaModule", "Alarm Doa Notification....");

        /** SHOW NOTIFICATION **/
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it,
        // instead of stacking another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE only exists from API 23 (M), so older devices get FLAG_UPDATE_CURRENT
        // alone.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( context, NotificationUtils.EKATOLIK_SERVER_NOTIFICATION_ID)
                .setContentIntent(clickIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Alarm")
                .setContentText("Saatnya berdoa Malaikat Tuhan")
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Fixed id 200, so each delivery replaces the previous notification instead of adding
        // another.
        notificationManager.notify(200, notificationBuilder.build());

        /** SET ALARM **/
        int requestCode = 6;
        Calendar calendar_alarm = Calendar.getInstance();
        calendar_alarm.set(Calendar.SECOND, 0);
        calendar_alarm.set(Calendar.MILLISECOND, 0);

        // Seconds and milliseconds are zeroed first, so a delivery at 19:00:07.300 books the next
        // one for 19:15:00.000.
        calendar_alarm.add(Calendar.MINUTE, 15);
        // Request code 6 differs from the code 0 that AlarmDoa uses, so these follow-up alarms are
        // a separate AlarmManager entry from the one AlarmDoa sets.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar_alarm.getTimeInMillis(), pending_intent), pending_intent);
    }
}
