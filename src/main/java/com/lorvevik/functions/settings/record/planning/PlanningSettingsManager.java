/*
 * Stores, per record state, whether a recording is planned and at what hour and minute, with each
 * key suffixed by the state, for example planning_on_2. Every change to the on flag or the time
 * calls updateAlarm, which cancels that state's alarm and, while planning is on, sets one exact
 * wake-up alarm for the next time of day. The alarm fires PlanningReceiver, which turns the plan
 * off again. Until a time is chosen the plan reads 12:00.
 */
package com.lorvevik.functions.settings.record.planning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvevik.functions.App;

import java.util.Calendar;

/**
 * Planned recordings per record state, in one private preferences file, and the alarm that
 * starts each.
 */
public final class PlanningSettingsManager {

    /**
     * Each key gets the record state appended, so every state keeps its own plan in this one file.
     */
    private static final String PLANNING_PREFS = "com.lorvevik.functions.planning_prefs";
    private static final String PLANNING_ON = "planning_on_";
    private static final String PLANNING_HOUR = "planning_hour_";
    private static final String PLANNING_MINUTE = "planning_minute_";
    private static final int DEFAULT_HOUR = 12;

    private PlanningSettingsManager() {}

    public static boolean isPlanningOn(int recordState) {
        return App.getContext().getSharedPreferences(PLANNING_PREFS, Context.MODE_PRIVATE)
                .getBoolean(PLANNING_ON + recordState, false);
    }

    /**
     * Sets the alarm for the planned time, or cancels it.
     */
    public static void setPlanningOn(int recordState, boolean on) {
        App.getContext().getSharedPreferences(PLANNING_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(PLANNING_ON + recordState, on).apply();
        // Called after the flag is written; apply updates the in-memory values at once, so
        // updateAlarm reads the new flag.
        updateAlarm(recordState);
    }

    public static int getPlanningHour(int recordState) {
        return App.getContext().getSharedPreferences(PLANNING_PREFS, Context.MODE_PRIVATE)
                .getInt(PLANNING_HOUR + recordState, DEFAULT_HOUR);
    }

    public static int getPlanningMinute(int recordState) {
        return App.getContext().getSharedPreferences(PLANNING_PREFS, Context.MODE_PRIVATE)
                .getInt(PLANNING_MINUTE + recordState, 0);
    }

    public static void setPlanningTime(int recordState, int hour, int minute) {
        App.getContext().getSharedPreferences(PLANNING_PREFS, Context.MODE_PRIVATE)
                .edit().putInt(PLANNING_HOUR + recordState, hour)
                .putInt(PLANNING_MINUTE + recordState, minute).apply();
        // Changing the time while planning is off only stores it; updateAlarm then cancels and
        // sets nothing.
        updateAlarm(recordState);
    }

    /**
     * While planning is on, one exact alarm waits for the next time of day it names.
     */
    private static void updateAlarm(int recordState) {
        Context context = App.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The record state is the request code and the intent matches each time, so this
        // PendingIntent refers to the same alarm as before, and FLAG_UPDATE_CURRENT refreshes its
        // extra.
        PendingIntent alarm = PendingIntent.getBroadcast(context, recordState,
                new Intent(context, PlanningReceiver.class)
                        .putExtra(PlanningReceiver.EXTRA_RECORD_STATE, recordState),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first means turning the plan off, or moving its time, never leaves an older
        // alarm behind.
        alarmManager.cancel(alarm);
        if (!isPlanningOn(recordState)) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, getPlanningHour(recordState));
        start.set(Calendar.MINUTE, getPlanningMinute(recordState));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // At 14:30 a plan for 12:00 goes to tomorrow's 12:00; a plan for 14:30 set at exactly
        // 14:30:00.000 also moves to tomorrow, since equal times count as past.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        // setExact fires once and does not repeat; the next day needs the plan turned on again.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), alarm);
    }
}
