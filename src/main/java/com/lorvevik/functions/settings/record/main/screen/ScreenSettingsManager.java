/*
 * Stores the screen-recording options in one private SharedPreferences file and turns them into
 * values. The three list settings persist only an index into both a value array here and a
 * string-array resource, so each value array and its resource must keep the same order and at
 * least the same length. The camera and timer flags are also ANDed with App.canDrawOverLays when
 * read, so they read false whenever overlay permission is absent. The two notification methods are
 * instance methods implementing NotificationSettingsManager; everything else is static, and all of
 * them share the same file.
 */
package com.lorvevik.functions.settings.record.main.screen;

import android.content.Context;
import android.media.CamcorderProfile;

import com.lorvevik.functions.App;
import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.record.NotificationSettingsManager;

public final class ScreenSettingsManager implements NotificationSettingsManager {

    /**
     * Name of the preferences file that holds every key below.
     */
    private static final String SCREEN_PREFS = "com.lorvevik.functions.screen_prefs";

    private static final String VIDEO_QUALITY = "video_quality";
    /**
     * Index 0, the default, is QUALITY_HIGH. The order matches R.array.video_quality_array entry
     * for entry.
     */
    public static final int[] VIDEO_QUALITY_ARRAY =
            {CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P,
                    CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P,
                    CamcorderProfile.QUALITY_LOW};
    private static final String VIDEO_BITRATE = "video_bitrate";
    /**
     * A stored index picks one entry; index 0, the default, yields 0 from getVideoBitrate.
     */
    public static final int[] VIDEO_BITRATE_ARRAY =
            {0, 12, 8, 6, 4, 2};
    private static final String VIDEO_FPS = "video_fps";
    /**
     * For example, index 3 yields 30, while the default index 0 yields 0.
     */
    public static final int[] VIDEO_FPS_ARRAY =
            {0, 60, 45, 30, 25, 20, 15};
    private static final String SHOW_CAMERA = "show_camera";
    private static final String SOUND_ON = "sound_on";
    private static final String TIMER_ON = "timer_on";
    private static final String SHOW_NOTIFICATIONS = "show_notifications";

    public static void setVideoQuality(int settingId) {
        // Rejecting out-of-range ids lets the getters index the arrays without bounds checks; a
        // rejected id leaves the old value in place.
        if (settingId < 0 || settingId >= VIDEO_QUALITY_ARRAY.length) {
            return;
        }
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // getter called right afterwards, as in onSettingChanged, sees the new index.
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(VIDEO_QUALITY, settingId)
                .apply();
    }

    public static int getVideoQuality() {
        // For example, a stored index of 2 returns CamcorderProfile.QUALITY_720P.
        return VIDEO_QUALITY_ARRAY[getVideoQualitySettingId()];
    }

    public static String[] getVideoQualityStringsArray() {
        return App.getContext().getResources().getStringArray(R.array.video_quality_array);
    }

    /**
     * Loads the whole resource array on each call and picks the entry at the stored index, which
     * throws if the resource is shorter than the index.
     */
    public static String getVideoQualityString() {
        return App.getContext().getResources().getStringArray(R.array.video_quality_array)
                [getVideoQualitySettingId()];
    }

    /**
     * Returns 0 when nothing has been stored yet, which selects the first entry of each array.
     */
    public static int getVideoQualitySettingId() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getInt(VIDEO_QUALITY, 0);
    }

    public static void setVideoBitrate(int settingId) {
        if (settingId < 0 || settingId >= VIDEO_BITRATE_ARRAY.length) {
            return;
        }
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(VIDEO_BITRATE, settingId)
                .apply();
    }

    public static int getVideoBitrate() {
        // For example, a stored index of 2 returns 8.
        return VIDEO_BITRATE_ARRAY[getVideoBitrateSettingId()];
    }

    public static String[] getVideoBitrateStringsArray() {
        return App.getContext().getResources().getStringArray(R.array.video_bitrate_array);
    }

    public static String getVideoBitrateString() {
        return App.getContext().getResources().getStringArray(R.array.video_bitrate_array)
                [getVideoBitrateSettingId()];
    }

    public static int getVideoBitrateSettingId() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getInt(VIDEO_BITRATE, 0);
    }

    public static void setVideoFPS(int settingId) {
        if (settingId < 0 || settingId >= VIDEO_FPS_ARRAY.length) {
            return;
        }
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(VIDEO_FPS, settingId)
                .apply();
    }

    public static int getVideoFPS() {
        return VIDEO_FPS_ARRAY[getVideoFPSSettingId()];
    }

    public static String[] getVideoFPSStringsArray() {
        return App.getContext().getResources().getStringArray(R.array.video_fps_array);
    }

    public static String getVideoFPSString() {
        return App.getContext().getResources().getStringArray(R.array.video_fps_array)
                [getVideoFPSSettingId()];
    }

    public static int getVideoFPSSettingId() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getInt(VIDEO_FPS, 0);
    }

    /**
     * Returns false whenever overlay permission is absent, whatever flag is stored.
     */
    public static boolean showCamera() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getBoolean(SHOW_CAMERA, false) && App.canDrawOverLays();
    }

    public static void setShowCamera(boolean enable) {
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SHOW_CAMERA, enable)
                .apply();
    }

    /**
     * Unlike the camera and timer flags, this one is not tied to overlay permission.
     */
    public static boolean soundOn() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getBoolean(SOUND_ON, false);
    }

    public static void setSoundOn(boolean enable) {
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SOUND_ON, enable)
                .apply();
    }

    /**
     * Gated by overlay permission in the same way as showCamera.
     */
    public static boolean timerOn() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getBoolean(TIMER_ON, false) && App.canDrawOverLays();
    }

    public static void setTimerOn(boolean enable) {
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(TIMER_ON, enable)
                .apply();
    }

    @Override
    public boolean showNotifications() {
        return App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .getBoolean(SHOW_NOTIFICATIONS, false);
    }

    @Override
    public void setShowNotifications(boolean enable) {
        App.getContext().getSharedPreferences(SCREEN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SHOW_NOTIFICATIONS, enable)
                .apply();
    }
}
