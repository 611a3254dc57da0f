/*
 * Reports whether a given service class appears among the services the activity manager lists as
 * running, by comparing fully qualified class names.
 */
package com.lorvevik.functions.utils;

import android.app.ActivityManager;
import android.content.Context;

public final class ServiceHelper {

    private ServiceHelper() {}

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; the first name match returns true, and an
        // empty list falls through to false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
