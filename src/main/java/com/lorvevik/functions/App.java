package com.lorvevik.functions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.lorvevik.functions.settings.global.GlobalSettingsManager;

import java.util.Locale;

/**
 * Keeps the application context for the static managers, and answers the app-wide checks.
 */
public class App extends Application {

    private static final String PURCHASE_PREFS = "com.lorvevik.functions.purchase_prefs";
    private static final String IS_PAID = "is_paid";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Applies the stored language to the activity's resources, so views inflated afterwards use
     * it.
     */
    public static void changeLanguage(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(GlobalSettingsManager.getLanguageSetting()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The purchase state is only read: this app holds no purchase flow that writes it, so it
     * answers unpaid.
     */
    public static boolean isPaid() {
        return sContext.getSharedPreferences(PURCHASE_PREFS, Context.MODE_PRIVATE)
                .getBoolean(IS_PAID, false);
    }

    public static boolean canDrawOverLays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(sContext);
        }
        return true;
    }
}
