/*
 * Registers five native modules with React Native and no view managers; each module is built on
 * the application context React Native supplies, and JavaScript reaches each one by the name it
 * reports.
 */
package id.fentezo.ekatolik;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the app's alarm and notification modules to React Native.
 */
public class AlarmDoaPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // List order has no effect on lookup, since modules are found by name; AppTest checks that
        // all five names resolve.
        return Arrays.asList(
                new AlarmDoa(reactContext),
                new AlarmDoaMalaikatTuhan06(reactContext),
                new AlarmDoaMalaikatTuhan12(reactContext),
                new AlarmDoaKerahimanIlahi15(reactContext),
                new AlarmDoaMalaikatTuhan18(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // This package defines no custom views, so React Native gets an empty list.
        return Collections.emptyList();
    }
}
