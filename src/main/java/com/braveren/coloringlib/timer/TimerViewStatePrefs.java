/*
 * Stores a timer's running flag, remaining milliseconds and save time in the app's default
 * SharedPreferences. On restore it derives the time left and the number of elapsed countdown
 * periods from the wall-clock gap since that save. setParams supplies the current time and a
 * fallback duration that getCurrentDuration reads, so it must be called first.
 */
package com.braveren.coloringlib.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class TimerViewStatePrefs {
    private static final String TIMER_LOG = "timer_log";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String saveKey;


    private long currentDuration;
    private long currentTime;

    private Context context;

    public TimerViewStatePrefs(Context context, String saveKey) {
        this.context = context;
        this.saveKey = saveKey;
        initSharedPreference();
    }

    private void initSharedPreference(){
        prefs  = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is opened here and reused by every saveParams call.
        prefsEditor  = prefs.edit();
        prefsEditor.apply();
    }

    public TimerViewStatePrefs setParams(long currentDuration, long currentTime) {
        this.currentDuration = currentDuration;
        this.currentTime = currentTime;
        return this;
    }


    /**
     * Written with apply(), so the write is asynchronous; the passed duration also becomes the
     * fallback for later reads.
     */
    public TimerViewStatePrefs saveParams(boolean timerIsRunning, long currentDuration, long savedTime){
        this.currentDuration = currentDuration;
        // Keys are suffixed with saveKey so several timers can share the default preferences.
        prefsEditor.putBoolean("timer_running_" + saveKey, timerIsRunning);
        prefsEditor.putLong("current_duration_" + saveKey, currentDuration);
        prefsEditor.putLong("save_time_" + saveKey, savedTime);
        prefsEditor.apply();
        return this;
    }

    public boolean isTimerRunning(){
        return prefs.getBoolean("timer_running_" + saveKey, false);
    }

    /**
     * Subtracts the time since the save from the saved remaining time and clamps the result at 0.
     * For example, 8000 ms saved 3000 ms ago gives 5000, and 8000 ms saved 10000 ms ago gives 0.
     * With nothing saved, both fallbacks apply and the result is the duration given to setParams.
     */
    public long getCurrentDuration(){
        long savedCurrentDuration = prefs.getLong("current_duration_" + saveKey, currentDuration);
        long savedTime = prefs.getLong("save_time_" + saveKey, currentTime);

        long passTime = currentTime - savedTime;

        long realCurrentDuration = savedCurrentDuration -  passTime;
        realCurrentDuration =  (realCurrentDuration <= 0) ? 0 : realCurrentDuration;

        return realCurrentDuration;
    }

    /**
     * возвращает циклов, пройденных таймером
     */
    public int getTimerLoopsValue(long startDuration, long currentTime){

        long savedCurrentDuration = prefs.getLong("current_duration_" + saveKey, startDuration);
        long savedTime = prefs.getLong("save_time_" + saveKey, currentTime);

        long passTime =  currentTime - savedTime;

        // Both values are cut to whole seconds before dividing: a startDuration of 10000 and a
        // passTime of 25000 give 25.0 / 10.0 = 2.5, which rounds up to 3.
        double timerLoopCounter = millisecToSec(passTime) / millisecToSec(startDuration);

        Log.i(TIMER_LOG, "start duration = " + millisecToSec(startDuration));
        Log.i(TIMER_LOG, "save duration = " + millisecToSec(savedCurrentDuration));
        Log.i(TIMER_LOG, "pass Time= " + millisecToSec(passTime));
        Log.i(TIMER_LOG, "timerLoopCounter = " + timerLoopCounter);

        int result = (int) Math.ceil(timerLoopCounter);

        // A gap under one second, as with no saved time, gives 0, which is raised to 1.
        if (result <= 0){
            result++;
        }

        Log.i(TIMER_LOG, "timerLoopCounter int = " + result);

        return result;
    }

    /**
     * The integer division happens before widening to double, so 1999 ms becomes 1.0.
     */
    private double millisecToSec(long millisec){

        return millisec / 1000;
    }
}
