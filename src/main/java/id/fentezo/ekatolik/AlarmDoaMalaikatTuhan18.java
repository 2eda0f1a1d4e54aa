/*
 * Exposes to JavaScript a React Native module that sets or cancels a one-shot alarm-clock alarm
 * for 18:00 local time. The constructor builds one broadcast PendingIntent aimed at
 * AlarmDoaMalaikatTuhan18BroadcastReceiver, and both setAlarmDoa and deleteAlarmDoa act on that
 * same intent. The receiver posts the notification and books the next day's alarm itself, so one
 * call to setAlarmDoa starts a daily chain.
 */
package id.fentezo.ekatolik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Calendar;

public class AlarmDoaMalaikatTuhan18 extends ReactContextBaseJavaModule {

    AlarmManager alarm_manager;
    /**
     * Request code 9918 plus the receiver component identify this alarm; the receiver builds an
     * equal intent when rescheduling, so cancelling this one also stops the rescheduled chain.
     */
    PendingIntent pending_intent;
    ReactApplicationContext _context;

    AlarmDoaMalaikatTuhan18(ReactApplicationContext context) {
        super(context);
        Intent intent = new Intent(context, AlarmDoaMalaikatTuhan18BroadcastReceiver.class);
        pending_intent = PendingIntent.getBroadcast(context,9918 , intent, PendingIntent.FLAG_IMMUTABLE);
        alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        _context = context;
    }

    @ReactMethod
    public void deleteAlarmDoa() {
        alarm_manager.cancel(pending_intent);
    }

    @ReactMethod
    public void setAlarmDoa() {
        Log.d("AlarmDoaModule", "Create event Set Alarm Doa Malaikat Tuhan 18");
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // today's time has already passed, so schedule for tomorrow
        if(now.get(Calendar.HOUR_OF_DAY) >= 18) {
            // At 19:10 the hour is 19, so the alarm moves to tomorrow 18:00; at 17:59 it stays
            // today. At 18:00:30 the hour is 18, so today's slot counts as passed.
            calendar.add(Calendar.DATE, 1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarm_manager.canScheduleExactAlarms()) {
                alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pending_intent), pending_intent);
            } else {
                // Without exact-alarm permission on Android 12+, this opens the system settings
                // page for this package and schedules nothing, so setAlarmDoa has to be called
                // again after the user grants it.
                Intent activityIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + _context.getPackageName()));
                // Needed because the activity is started from an application context rather than
                // an Activity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(activityIntent);
            }
        } else {
            alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pending_intent), pending_intent);
        }
    }


    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "AlarmDoaMalaikatTuhan18";
    }
}
