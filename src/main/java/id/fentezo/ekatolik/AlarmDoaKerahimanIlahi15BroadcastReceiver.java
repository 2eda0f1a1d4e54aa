/*
 * Runs when the 15:00 alarm fires: it builds the prayer notification, posts it only if the current
 * hour is 15, then books the next 15:00 delivery. The re-armed PendingIntent matches the one
 * AlarmDoaKerahimanIlahi15 creates (request code 9915), so the daily chain and its cancellation
 * share one alarm entry.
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

public class AlarmDoaKerahimanIlahi15BroadcastReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmDoaModule", "Alarm Doa Notification....");

        /** SHOW NOTIFICATION **/
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("alarmType", "AlarmDoa");
        bundle.putString("message", "AlarmDoa15");
        // Extras handed to MainActivity on tap: alarmType AlarmDoa and message AlarmDoa15.
        notificationIntent.putExtra("notification", bundle);

        // FLAG_IMMUTABLE alone returns any existing PendingIntent for request code 7715 and
        // MainActivity unchanged, extras included; AlarmDoa.showRemoteNotification uses that same
        // code and target.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 7715, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( context, NotificationUtils.EKATOLIK_ALARM_ID)
                .setContentIntent(clickIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Alarm")
                .setContentText("Saatnya berdoa Doa Kerahiman Ilahi")
                .setAutoCancel(true);

        //Show only when fired at the alarm hour
        Calendar now = Calendar.getInstance();
        // Example: a delivery at 15:00 posts id 8815, while one handled at 16:10 posts nothing but
        // still schedules tomorrow's 15:00.
        if(now.get(Calendar.HOUR_OF_DAY) == 15) { //24 hours
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(8815, notificationBuilder.build());
        }

        /** SET ALARM **/
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 15); //24 hours
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //if now is at or past the set hour, increment 1 day
        if(now.get(Calendar.HOUR_OF_DAY) >= 15){ //24 hours
            // Reuses now from the guard: firing at 15:00:00.2 gives hour 15, so the next alarm is
            // tomorrow at 15:00:00.000 rather than the moment just passed.
            calendar.add(Calendar.DATE, 1);
        }

        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 9915, new Intent(context, AlarmDoaKerahimanIlahi15BroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The same PendingIntent is also passed as the show intent of AlarmClockInfo.
        alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
    }
}
