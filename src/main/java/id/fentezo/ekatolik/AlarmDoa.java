/*
 * React Native module registered as AlarmDoa that schedules a daily 19:00 alarm-clock broadcast to
 * AlarmBroadcastReceiver and posts two fixed notifications on demand. The constructor builds the
 * broadcast PendingIntent and looks up AlarmManager once, and setAlarm reuses both.
 * showNotification and showRemoteNotification post at once and do not touch the alarm.
 */
package id.fentezo.ekatolik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Calendar;

public class AlarmDoa extends ReactContextBaseJavaModule {

    /**
     * Broadcast to AlarmBroadcastReceiver with request code 0; AlarmManager replaces an earlier
     * alarm set with an equal PendingIntent, so repeated setAlarm calls leave one pending 19:00
     * alarm.
     */
    PendingIntent pending_intent;
    AlarmManager alarm_manager;

    ReactApplicationContext _context;

    AlarmDoa(ReactApplicationContext context)
    {
        super(context);

        pending_intent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        _context = context;
    }

    @Override
    @NonNull
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "AlarmDoa";
    }

    @ReactMethod
    public void setAlarm() {
        Log.d("AlarmDoaModule", "Create event Set Alarm Doa " );

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Called at 18:59, the target stays today at 19:00:00.000 and fires a minute later.
        calendar.set(Calendar.MILLISECOND, 0);

        // From 19:00 on today's time has passed, and AlarmManager fires past trigger times at once,
        // so schedule for tomorrow.
        if(now.get(Calendar.HOUR_OF_DAY) >= 19) {
            calendar.add(Calendar.DATE, 1);
        }

        // From Android 12 exact alarms need the user's permission; without it nothing is scheduled
        // and this package's settings screen opens instead, so setAlarm has to be called again
        // after the user grants it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (alarm_manager.canScheduleExactAlarms()){
                alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
            }else{
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + _context.getPackageName()));
                // The context is not an Activity, so starting an activity from it requires
                // NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(intent);
            }
        }else{
            // Below Android 12 setAlarmClock needs no special permission.
            alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
        }
    }

    /**
     * Posts the prayer notification at once on the alarm channel; a tap opens MainActivity with a
     * notification bundle holding alarmType and message.
     */
    @ReactMethod
    public void showNotification() {
        /** SHOW NOTIFICATION **/
        Intent notificationIntent = new Intent(_context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("alarmType", "AlarmDoa");
        bundle.putString("message", "AlarmDoa18");
        notificationIntent.putExtra("notification", bundle);

        // Without FLAG_UPDATE_CURRENT, an existing PendingIntent for request code 7718 and
        // MainActivity is returned with its old extras, which here are the same constants every
        // time.
        PendingIntent clickIntent = PendingIntent.getActivity(_context, 7718, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( _context, NotificationUtils.EKATOLIK_ALARM_ID)
                .setContentIntent(clickIntent)
                .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Alarm")
                .setContentText("Saatnya berdoa Doa Malaikat Tuhan")
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);

        // Fixed id 8818, so repeated calls replace a single notification.
        notificationManager.notify(8818, notificationBuilder.build());
    }

    /**
     * Posts a quote notification on the server channel, shaped like a pushed message: the
     * notification extra wraps a data bundle with title, message, param, activity and type, and
     * SINGLE_TOP reuses MainActivity when it is already on top.
     */
    @ReactMethod
    public void showRemoteNotification() {
        /** SHOW NOTIFICATION **/
        Intent notificationIntent = new Intent(_context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();

        Bundle data = new Bundle();
        data.putString("title", "eKatolik - Quote");
        data.putString("message", "Pengakuan dosa adalah pembasuhan jiwa. Bahkan dalam ruang yang bersih dan tidak dipakai pun terkumpul debu, dalam sepekan terlihat sudah harus dibersihkan lagi! ~ St. Pio dari Pietrelcina\n\nMasih ada waktu untuk meminta Sakramen Rekonsilasi, sebelum menyambut Bayi Yesus\nTuhan memberkati");
        data.putString("param", "-");
        data.putString("activity", "PersembahanKasih");
        data.putInt("type", 1);
        bundle.putBundle("data", data);

        notificationIntent.putExtra("notification", bundle);

        // Request code 7715 with MainActivity is also what
        // AlarmDoaKerahimanIlahi15BroadcastReceiver uses, so both resolve to one PendingIntent,
        // and FLAG_UPDATE_CURRENT here rewrites its extras with this data bundle.
        PendingIntent clickIntent = PendingIntent.getActivity(_context, 7715, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( _context, NotificationUtils.EKATOLIK_SERVER_NOTIFICATION_ID)
                .setContentIntent(clickIntent)
                .setSmallIcon(R.drawable.ic_ekatolik_push)
                .setContentTitle("eKatolik - Quote")
                .setContentText("Pengakuan dosa adalah pembasuhan jiwa. Bahkan dalam ruang yang bersih dan tidak dipakai pun terkumpul debu, dalam sepekan terlihat sudah harus dibersihkan lagi! ~ St. Pio dari Pietrelcina\n\nMasih ada waktu untuk meminta Sakramen Rekonsilasi, sebelum menyambut Bayi Yesus\nTuhan memberkati")
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);

        // Id 8806 is also the id AlarmDoaMalaikatTuhan06BroadcastReceiver posts with, so each of
        // these notifications replaces the other.
        notificationManager.notify(8806, notificationBuilder.build());
    }
}
