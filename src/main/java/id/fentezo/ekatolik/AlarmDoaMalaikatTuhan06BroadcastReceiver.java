/*
 * Runs when the 06:00 alarm fires: it builds the prayer notification, shows it only if the current
 * hour is 6, then schedules the next 06:00 delivery. The re-armed PendingIntent equals the one
 * AlarmDoaMalaikatTuhan06 creates (request code 9906), so the module's cancel reaches alarms set
 * here.
 */
package id.fentezo.ekatolik;

import android.annotation.SuppressLint;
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

public class AlarmDoaMalaikatTuhan06BroadcastReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmDoaModule", "Alarm Doa Notification....");

        /** SHOW NOTIFICATION **/
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("alarmType", "AlarmDoa");
        bundle.putString("message", "AlarmDoa06");
        // Extras handed to MainActivity on tap: alarmType AlarmDoa and message AlarmDoa06.
        notificationIntent.putExtra("notification", bundle);

        // With FLAG_IMMUTABLE alone, an existing PendingIntent for request code 7706 and
        // MainActivity is returned as it is, old extras included.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 7706, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( context, NotificationUtils.EKATOLIK_ALARM_ID)
                .setContentIntent(clickIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Alarm")
                .setContentText("Saatnya berdoa Doa Malaikat Tuhan")
                .setAutoCancel(true);

        //Show only when fired at the alarm hour
        Calendar now = Calendar.getInstance();
        // Example: a delivery at 06:00 posts id 8806, while one handled at 07:20 shows nothing but
        // still books tomorrow's 06:00; id 8806 is shared with AlarmDoa.showRemoteNotification, so
        // either replaces the other.
        if(now.get(Calendar.HOUR_OF_DAY) == 6) { //24 hours
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(8806, notificationBuilder.build());
        }

        /** SET ALARM **/
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 6); //24 hours
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //if now is at or past the set hour, increment 1 day
        if(now.get(Calendar.HOUR_OF_DAY) >= 6){ //24 hours
            // Reuses now from the guard: firing at 06:00:00.3 gives hour 6, so the next alarm
            // lands tomorrow at 06:00:00.000 rather than the moment just passed.
            calendar.add(Calendar.DATE, 1);
        }

        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 9906, new Intent(context, AlarmDoaMalaikatTuhan06BroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The same PendingIntent is also passed as the show intent of AlarmClockInfo.
        alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
    }
}
