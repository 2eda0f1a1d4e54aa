package id.fentezo.ekatolik;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * An example start of the app on this machine, where React Native's JavaScript engine cannot run:
 * it plays the part of React Native and of the device, and no more. The app is started by
 * Robolectric from the manifest; the modules come from MainApplication's ReactNativeHost, as React
 * Native builds its module registry, and each step is what JavaScript or the device would do.
 * <pre>
 * mvn -q test -Dtest=ReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false \
 *     -Dsteps=STEP,STEP... [-Dat=HH:mm] [-Dexact=false]
 * </pre>
 * A step {@code Module.method} is {@code NativeModules.Module.method()}; {@code deliver} moves the
 * local clock to the earliest scheduled alarm and delivers it. {@code -Dat} is the local time of
 * day at the start (default: now); {@code -Dexact=false} leaves the exact-alarm grant off.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    /** The app's native modules as React Native registers them: from the host's packages. */
    static NativeModuleRegistry modules(Application app) throws Exception {
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(new ReactApplicationContext(app), null);
        for (Object reactPackage : (List<?>) getPackages.invoke(host)) {
            builder.processPackage((ReactPackage) reactPackage);
        }
        return builder.build();
    }

    /**
     * The real clock cannot be moved, so the default time zone is set to the offset at which "now"
     * reads as the given local time of day, HH:mm.
     */
    static void setTimeOfDay(String hhmm) {
        int target = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
        int nowUtc = (int) (System.currentTimeMillis() / 60000 % 1440);
        int offset = Math.floorMod(target - nowUtc, 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    /** Delivers the earliest scheduled alarm to its receiver, as the device does at its time. */
    static void deliverNextAlarm(Context context) throws Exception {
        ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        setTimeOfDay(new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            if (System.getProperty("at") != null) {
                setTimeOfDay(System.getProperty("at"));
            }
            System.out.println("start at " + local(System.currentTimeMillis()));
            ShadowAlarmManager.setCanScheduleExactAlarms(!"false".equals(System.getProperty("exact")));
            Application app = RuntimeEnvironment.getApplication();
            for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
                System.out.println("  channel: " + channel.getId() + " (" + channel.getName() + ")");
            }
            NativeModuleRegistry registry = modules(app);
            Map<Integer, Notification> shown = new HashMap<>();
            for (String step : System.getProperty("steps", "").split(",")) {
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                if (step.equals("deliver")) {
                    deliverNextAlarm(app);
                    System.out.println("  delivered at " + local(System.currentTimeMillis()));
                } else {
                    call(registry, step);
                }
                report(app, shown);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    static void call(NativeModuleRegistry registry, String step) throws Exception {
        String[] parts = step.split("\\.", 2);
        if (parts.length < 2 || !registry.hasModule(parts[0])) {
            System.out.println("  unknown module: " + parts[0]);
            return;
        }
        NativeModule module = registry.getModule(parts[0]);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(parts[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                method.invoke(module);
                return;
            }
        }
        System.out.println("  unknown method: " + step);
    }

    /** Local date and time in the default time zone as it is now. */
    private static String local(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static void report(Application app, Map<Integer, Notification> shown) {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        if (alarms.isEmpty()) {
            System.out.println("  no alarm scheduled");
        }
        for (ScheduledAlarm alarm : alarms) {
            System.out.println("  alarm: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
                    + " at " + local(alarm.triggerAtTime));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + started.getAction() + " " + started.getData());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (shown.put(posted.getId(), notification) == notification) {
                continue;
            }
            Bundle tap = shadowOf(notification.contentIntent).getSavedIntent().getBundleExtra("notification");
            System.out.println("  notification " + posted.getId() + " on " + notification.getChannelId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | tap: " + tap);
        }
    }
}
