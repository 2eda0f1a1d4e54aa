/*
 * Stub Flipper initializer that accepts a context and React instance manager and does nothing.
 */
package id.fentezo.ekatolik;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
