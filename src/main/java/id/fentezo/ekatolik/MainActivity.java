package id.fentezo.ekatolik;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * Launcher activity hosting the JavaScript app; the notifications' taps open it.
 */
public class MainActivity extends ReactActivity {

    /**
     * Name of the main component registered from JavaScript, used to schedule rendering.
     */
    @Override
    protected String getMainComponentName() {
        return "eKatolik";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has loaded the app, so React Native's instance manager exists now.
        ReactNativeFlipper.initializeFlipper(this, getReactInstanceManager());
    }
}
