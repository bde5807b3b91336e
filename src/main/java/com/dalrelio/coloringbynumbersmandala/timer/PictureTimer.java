/*
 * Runs an on-screen countdown for one picture and keeps its deadline in default shared preferences
 * under the picture name plus "_timer", so the same deadline is found again on later runs. A
 * caller builds it with a context, the image model and a TextView, then calls initCountDownTimer.
 * That call reads or seeds the stored deadline, turns it into remaining milliseconds, builds a
 * one-second CountDownTimer and starts it. Each tick writes hh:mm:ss into the view. Finishing
 * clears the model's timer and available flags and hides the view, and cancelCDTimer stops the
 * ticking.
 */
package com.dalrelio.coloringbynumbersmandala.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.braveren.coloringlib.model.ImageModel;

public class PictureTimer {

    private Context context;

    private ImageModel imageModel;
    private SharedPreferences.Editor prefsEditor;

    private CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds. It is set from the stored deadline before the timer is built and
     * refreshed on every tick.
     */
    private long millisUntilFinished;

    private TextView timerView;

    private static final long TIMER_ONE_MINUTES = 60 * 1000;
    private static final long TIMER_TWO_MINUTES = 2 * TIMER_ONE_MINUTES;
    private static final long TIMER_FIVE_MINUTES = 5 * TIMER_ONE_MINUTES;
    private static final long TIMER_TEN_MINUTES = 10 * TIMER_ONE_MINUTES;
    private static final long TIMER_62_MINUTES = 62 * TIMER_ONE_MINUTES;

    /**
     * One day is 86,400,000 ms. This int product stays below 2^31, and the larger multiples are
     * computed as long.
     */
    private static final long TIMER_TIME_ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long TIMER_TIME_TWO_DAY = 2 * TIMER_TIME_ONE_DAY;
    private static final long TIMER_TIME_THREE_DAY = 3 * TIMER_TIME_ONE_DAY;
    private static final long TIMER_TIME_FOUR_DAY = 4 * TIMER_TIME_ONE_DAY;

    public PictureTimer(Context context, ImageModel imageModel, TextView timerView) {
        this.context = context;
        this.imageModel = imageModel;
        this.timerView = timerView;
    }

    /**
     * The order matters: initPreferenceData must set millisUntilFinished before initCDTimer hands
     * it to the CountDownTimer constructor, which fixes the duration at that point.
     */
    public void initCountDownTimer() {
        initPreferenceData();
        initCDTimer();
        startCDTimer();
    }

    private void initPreferenceData() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        long startTime = 0;
        long timerTime = 0;
        // A count of 1 gives a two-day window, while 2 and any other value fall through to four
        // days. Example: count 1 at time T seeds a default deadline of T + 172,800,000.
        switch (imageModel.getTimerDaysCount()) {
            case 1:
                startTime = System.currentTimeMillis();
                timerTime = TIMER_TIME_TWO_DAY;
                break;
            case 2:
            default:
                startTime = System.currentTimeMillis();
                timerTime = TIMER_TIME_FOUR_DAY;
                break;
        }

        // Stored value is the absolute end time of the timer
        long timerLeftTime = prefs.getLong(imageModel.getPicName() + "_timer", startTime + timerTime);

        // Remaining time is the deadline minus now, and it goes negative once the deadline has
        // passed. Example: deadline T+1000 read at T+3000 gives -2000.
        millisUntilFinished = timerLeftTime - System.currentTimeMillis();

        // Writing the value back persists the seeded default on first use, so later runs count
        // down to the same deadline instead of a fresh one.
        prefsEditor.putLong(imageModel.getPicName() + "_timer", timerLeftTime);
        prefsEditor.apply();
    }

    private void initCDTimer() {
        timerView.setVisibility(View.VISIBLE);

        countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                PictureTimer.this.millisUntilFinished = millisUntilFinished;

                // Hours are not wrapped at 24, so two days display as 48:00:00.
                long seconds = millisUntilFinished / 1000 % 60;
                long minutes = millisUntilFinished / (60 * 1000) % 60;
                long hours = millisUntilFinished / (60 * 60 * 1000);

                // The sum is zero only when all three fields are zero, meaning less than one
                // second remains, and then the finish path runs from inside the tick.
                int finishTimerIfNeed = (int) (seconds + minutes + hours);
                if (finishTimerIfNeed <= 0) {
                    onFinish();
                }

                // Example: 90,061,000 ms gives 25 hours, 1 minute and 1 second, shown as 25:01:01.
                String timerText = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                if (timerView != null) {
                    timerView.setText(timerText);
                }
            }

            @Override
            public void onFinish() {
                // Here millisUntilFinished is the outer field, so this key receives the last
                // ticked remaining time.
                prefsEditor.putLong(imageModel.getPicName() + "_timer", millisUntilFinished);
                prefsEditor.apply();

                // With available cleared, CategoryActivity routes a click on this online picture
                // to the subscribe dialog.
                imageModel.setTimer(false);
                imageModel.setAvailable(false);

                timerView.setVisibility(View.GONE);

                cancel();
            }
        };
    }

    private void startCDTimer() {
        // countDownTimer stays null until initCDTimer builds it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Does nothing if initCountDownTimer never ran, because the timer is only built there.
     */
    public void cancelCDTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
