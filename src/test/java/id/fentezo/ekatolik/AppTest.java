/*
 * Tests the app end to end under Robolectric. Each test gets the manifest's application, the
 * module registry built from its React Native host, and the alarm and notification managers, then
 * drives the modules through ReactNativeExample as JavaScript or the device would. Time of day is
 * simulated by changing the default time zone, so restoreZone puts the original zone back after
 * every test. todayAt and tomorrowAt compute expected trigger times in whatever zone is current.
 * The daily tests loop over DAILY and delete each alarm before the next row, so assertOnlyAlarm's
 * count of one holds.
 */
package id.fentezo.ekatolik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.NativeModuleRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's jobs, through the app as Robolectric starts it from the manifest and the modules as
 * React Native takes them from its host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The four daily alarms: module, hour, receiver, notification id. */
    private static final Object[][] DAILY = {
            {"AlarmDoaMalaikatTuhan06", 6, AlarmDoaMalaikatTuhan06BroadcastReceiver.class, 8806},
            {"AlarmDoaMalaikatTuhan12", 12, AlarmDoaMalaikatTuhan12BroadcastReceiver.class, 8812},
            {"AlarmDoaKerahimanIlahi15", 15, AlarmDoaKerahimanIlahi15BroadcastReceiver.class, 8815},
            {"AlarmDoaMalaikatTuhan18", 18, AlarmDoaMalaikatTuhan18BroadcastReceiver.class, 8818},
    };

    /**
     * JUnit builds a new instance for each test, so this captures the zone before any setTimeOfDay
     * call in that test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private NativeModuleRegistry modules;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        modules = ReactNativeExample.modules(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exact alarms are granted by default; the test without the grant switches this off
        // itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads the default zone at call time, so it must run after setTimeOfDay to match the module's
     * own calculation; for example, after 11:58 is set, todayAt(12, 0) is two minutes ahead of
     * now.
     */
    private static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long tomorrowAt(int hour) {
        // Adding a flat 24 hours gives the same hour tomorrow because the simulated zones are
        // fixed GMT offsets with no daylight saving.
        return todayAt(hour, 0) + 24 * 60 * 60 * 1000L;
    }

    /** The only scheduled alarm, checked for its receiver and time. */
    private void assertOnlyAlarm(Class<?> receiver, long at) {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm holds only a PendingIntent, so the receiver is read from the intent saved
        // inside it.
        assertEquals(receiver.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertEquals(at, scheduled.get(0).triggerAtTime);
    }

    private Bundle tapExtras(int id) {
        // The tap intent carries a bundle extra named notification; tests read either its message
        // or its nested data bundle.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent().getBundleExtra("notification");
    }

    @Test
    public void startCreatesBothChannels() {
        assertTrue(app instanceof MainApplication);
        assertNotNull(notifications.getNotificationChannel(NotificationUtils.EKATOLIK_ALARM_ID));
        assertNotNull(notifications.getNotificationChannel(NotificationUtils.EKATOLIK_SERVER_NOTIFICATION_ID));
    }

    @Test
    public void reactNativeFindsTheFiveModulesByName() {
        // JavaScript looks modules up by name, so each name must equal the module's own getName.
        for (String name : new String[] {"AlarmDoa", "AlarmDoaMalaikatTuhan06", "AlarmDoaMalaikatTuhan12",
                "AlarmDoaKerahimanIlahi15", "AlarmDoaMalaikatTuhan18"}) {
            assertEquals(name, modules.getModule(name).getName());
        }
    }

    @Test
    public void dailyAlarmsNotifyInTheirHourReArmAndCancel() throws Exception {
        for (Object[] daily : DAILY) {
            String module = (String) daily[0];
            int hour = (Integer) daily[1];
            // One hour earlier at minute 58; for example, hour 6 gives 05:58, two minutes before
            // the alarm, so setAlarmDoa must pick today.
            ReactNativeExample.setTimeOfDay(String.format("%02d:58", hour - 1));
            ReactNativeExample.call(modules, module + ".setAlarmDoa");
            assertOnlyAlarm((Class<?>) daily[2], todayAt(hour, 0));

            // Moves the clock to the trigger time and runs the receiver; the tap extra names the
            // hour, such as AlarmDoa06, and the receiver re-arms for the same hour a day later.
            ReactNativeExample.deliverNextAlarm(app);
            assertEquals(String.format("AlarmDoa%02d", hour), tapExtras((Integer) daily[3]).getString("message"));
            assertOnlyAlarm((Class<?>) daily[2], tomorrowAt(hour));

            // The alarm must be cancelled here, or the next row's single-alarm check would count
            // two.
            ReactNativeExample.call(modules, module + ".deleteAlarmDoa");
            assertTrue(module, alarms.getScheduledAlarms().isEmpty());
        }
    }

    @Test
    public void dailyAlarmSetInItsHourIsForTomorrow() throws Exception {
        for (Object[] daily : DAILY) {
            int hour = (Integer) daily[1];
            // Exactly on the hour counts as already past; for example, 12:00 schedules 12:00
            // tomorrow.
            ReactNativeExample.setTimeOfDay(String.format("%02d:00", hour));
            ReactNativeExample.call(modules, daily[0] + ".setAlarmDoa");
            assertOnlyAlarm((Class<?>) daily[2], tomorrowAt(hour));
            ReactNativeExample.call(modules, daily[0] + ".deleteAlarmDoa");
        }
    }

    @Test
    public void dailyAlarmDeliveredOffTheHourPostsNothingButReArms() throws Exception {
        for (Object[] daily : DAILY) {
            int hour = (Integer) daily[1];
            // Sets the clock 65 minutes past the hour, such as 07:05 for the 06 alarm, and sends
            // the broadcast directly rather than through a scheduled alarm.
            ReactNativeExample.setTimeOfDay(String.format("%02d:05", hour + 1));
            app.sendBroadcast(new Intent(app, (Class<?>) daily[2]));
            // Broadcasts are dispatched on the main looper, so idling it runs the receiver before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // A delivery outside the hour posts nothing, but the receiver still schedules the next
            // day.
            assertNull(shadowOf(notifications).getNotification((Integer) daily[3]));
            assertOnlyAlarm((Class<?>) daily[2], tomorrowAt(hour));
            ReactNativeExample.call(modules, daily[0] + ".deleteAlarmDoa");
        }
    }

    @Test
    public void withoutExactAlarmGrantTheSettingsScreenOpensAndNothingIsSet() throws Exception {
        // Without the grant, every set call must open the exact-alarm settings screen for this
        // package instead of scheduling.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        for (String step : new String[] {"AlarmDoa.setAlarm", "AlarmDoaMalaikatTuhan06.setAlarmDoa",
                "AlarmDoaMalaikatTuhan12.setAlarmDoa", "AlarmDoaKerahimanIlahi15.setAlarmDoa",
                "AlarmDoaMalaikatTuhan18.setAlarmDoa"}) {
            ReactNativeExample.call(modules, step);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(step, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.getAction());
            assertEquals("package:id.fentezo.ekatolik", started.getDataString());
        }
        // Checked after all five calls, so none of them scheduled anything.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eveningAlarmNotifiesAndReArmsFifteenMinutesOn() throws Exception {
        // At 20:00 today's 19:00 has passed, so the alarm goes to tomorrow; at 18:30 it is still
        // today.
        ReactNativeExample.setTimeOfDay("20:00");
        ReactNativeExample.call(modules, "AlarmDoa.setAlarm");
        assertOnlyAlarm(AlarmBroadcastReceiver.class, tomorrowAt(19));

        ReactNativeExample.setTimeOfDay("18:30");
        ReactNativeExample.call(modules, "AlarmDoa.setAlarm");
        assertOnlyAlarm(AlarmBroadcastReceiver.class, todayAt(19, 0));

        // The evening alarm posts id 200 on the server channel and re-arms 15 minutes after its
        // trigger, not a day later.
        ReactNativeExample.deliverNextAlarm(app);
        Notification posted = shadowOf(notifications).getNotification(200);
        assertEquals(NotificationUtils.EKATOLIK_SERVER_NOTIFICATION_ID, posted.getChannelId());
        assertOnlyAlarm(AlarmBroadcastReceiver.class, todayAt(19, 15));
    }

    @Test
    public void showNotificationsPostAtOnce() throws Exception {
        // Both show methods post at once without any alarm: the local one as 8818 on the alarm
        // channel, the remote one as 8806 on the server channel with a data bundle in its tap
        // extra.
        ReactNativeExample.call(modules, "AlarmDoa.showNotification");
        assertEquals(NotificationUtils.EKATOLIK_ALARM_ID, shadowOf(notifications).getNotification(8818).getChannelId());
        assertEquals("AlarmDoa18", tapExtras(8818).getString("message"));

        ReactNativeExample.call(modules, "AlarmDoa.showRemoteNotification");
        assertEquals(NotificationUtils.EKATOLIK_SERVER_NOTIFICATION_ID, shadowOf(notifications).getNotification(8806).getChannelId());
        assertEquals("eKatolik - Quote", tapExtras(8806).getBundle("data").getString("title"));
    }

    @Test
    public void showNotificationMessageOpensTheIntentUnlessTheMessageIsEmpty() {
        Intent open = new Intent(app, MainActivity.class).setAction("open");
        NotificationUtils utils = new NotificationUtils(app);
        // An empty message posts nothing.
        utils.showNotificationMessage("title", "", open);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        utils.showNotificationMessage("title", "message", open);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("message", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // filterEquals compares action, component and data rather than object identity.
        assertTrue(open.filterEquals(shadowOf(posted.contentIntent).getSavedIntent()));
    }

    @Test
    public void appIsInBackgroundUnlessItsProcessIsInTheForeground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The process must list the app's package; VISIBLE importance still counts as background,
        // and only FOREGROUND does not.
        process.pkgList = new String[] {app.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertTrue(NotificationUtils.isAppIsInBackground(app));

        // Changes the same process object that was handed to the activity manager.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(NotificationUtils.isAppIsInBackground(app));
    }
}
