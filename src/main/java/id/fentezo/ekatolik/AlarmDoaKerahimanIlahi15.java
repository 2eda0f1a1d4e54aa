/*
 * React Native module registered as AlarmDoaKerahimanIlahi15 that arms and cancels a daily 15:00
 * alarm-clock broadcast to AlarmDoaKerahimanIlahi15BroadcastReceiver. The receiver re-arms itself
 * with the same request code 9915, so one PendingIntent identity covers the alarm set here and
 * every follow-up, and deleteAlarmDoa cancels whichever one is pending.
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

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Calendar;

public class AlarmDoaKerahimanIlahi15 extends ReactContextBaseJavaModule {

    PendingIntent pending_intent;
    AlarmManager alarm_manager;

    ReactApplicationContext _context;

    AlarmDoaKerahimanIlahi15(ReactApplicationContext context)
    {
        super(context);

        pending_intent = PendingIntent.getBroadcast(context, 9915, new Intent(context, AlarmDoaKerahimanIlahi15BroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        _context = context;
    }

    @Override
    @NonNull
    public String getName() {
        return "AlarmDoaKerahimanIlahi15";
    }

    @ReactMethod
    public void setAlarmDoa() {
        Log.d("AlarmDoaModule", "Create event Set Alarm Doa Kerahiman Ilahi 15" );

        Calendar calendar = Calendar.getInstance();
        // Example: called at 14:30, the target is today at 15:00:00.000, half an hour away.
        Calendar today = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 15); //24 hours
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //if now is at or past the set hour, increment 1 day
        if(today.get(Calendar.HOUR_OF_DAY) >= 15){ //24 hours
            calendar.add(Calendar.DATE, 1);
        }

        // On Android 12 and later, if exact alarms are not allowed nothing is scheduled; the
        // exact-alarm settings page for this package opens, and setAlarmDoa must be called again
        // once permission is granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if (alarm_manager.canScheduleExactAlarms()){
                alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
            }else{
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + _context.getPackageName()));
                // NEW_TASK is required to start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(intent);
            }
        }else{
            alarm_manager.setAlarmClock(new AlarmManager.AlarmClockInfo( calendar.getTimeInMillis(), pending_intent), pending_intent);
        }
    }

    @ReactMethod
    public void deleteAlarmDoa(){
        // Cancels by PendingIntent equality, so it also stops alarms the receiver re-armed; a
        // notification already shown stays.
        alarm_manager.cancel(pending_intent);
    }

}
