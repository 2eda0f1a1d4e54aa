/*
 * Sets up the app process: the React Native host supplies the standard package plus
 * AlarmDoaPackage, and onCreate creates the notification channels at process start, before any
 * activity or receiver runs, so later notifications have a channel to post to.
 */
package id.fentezo.ekatolik;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app: hands React Native its packages and creates the notification channels at start.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once per application, so every getReactNativeHost call returns the same host.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, no development server is used.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new AlarmDoaPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs at every start, so both channels exist before any alarm fires.
        new NotificationUtils(this).createChannels();
    }
}
