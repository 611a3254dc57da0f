/*
 * Keeps the app's lock settings in one private SharedPreferences file reached through
 * App.getContext(): a numeric password, and flags for whether a password is set, whether lock mode
 * is on and whether the user is signed in. A separate sign-in flag is held only in memory for the
 * running process.
 */
package com.lorvevik.functions.utils;

import android.content.SharedPreferences;

import com.lorvevik.functions.App;

import static android.content.Context.MODE_PRIVATE;

public class AuthenticationUtil {

    private static final String KEY_IS_SIGN_IN = "arg_is_sign_in";
    private static final String KEY_PASSWORD_INT = "arg_video_quality";
    private static final String AUTH_PREF = "com.lorvevik.functions.auth_prefs_arg";
    private static final String KEY_LOCK_MODE = "arg_lock_mode";
    private static final String KEY_IS_PASSWORD_SET = "arg_is_password_set";

    /**
     * Not persisted: it goes back to false whenever the process restarts, while setSignIn writes
     * its flag to preferences.
     */
    public static boolean isSignInInSession;

    public static void setIsSignInInSession(boolean is){
        isSignInInSession = is;
    }

    public static boolean isPasswordAlreadySet(){
        SharedPreferences prefsArgAuth = App.getContext()
                .getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        return prefsArgAuth.getBoolean(KEY_IS_PASSWORD_SET,false);
    }

    public static void passwordAlreadySet(boolean already){
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        prefsArgAuth.edit().putBoolean(KEY_IS_PASSWORD_SET,already).apply();
    }

    public static int getAppPasswordInt(){
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        // Returns -1 when nothing has been stored under this key.
        return prefsArgAuth.getInt(KEY_PASSWORD_INT,-1);
    }

    public static void setAppPasswordInt(int password){
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get sees the new value.
        prefsArgAuth.edit().putInt(KEY_PASSWORD_INT,password).apply();
    }

    public static void setSignIn(boolean isSignIn) {
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        prefsArgAuth.edit().putBoolean(KEY_IS_SIGN_IN,isSignIn).apply();
    }

    public static boolean isLockModeAvailable(){
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        // Defaults to false, so lock mode stays off until setLockModeAvailable(true) is called.
        return prefsArgAuth.getBoolean(KEY_LOCK_MODE,false);
    }

    public static void setLockModeAvailable(boolean isAvailable){
        SharedPreferences prefsArgAuth = App.getContext().getSharedPreferences(AUTH_PREF,MODE_PRIVATE);
        prefsArgAuth.edit().putBoolean(KEY_LOCK_MODE,isAvailable).apply();
    }
}
