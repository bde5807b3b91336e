/*
 * Draws a countdown as text inside an image view and, when saving is enabled, carries its progress
 * across restarts through TimerViewStatePrefs. XML attributes are read once at construction into a
 * TextPaint and a TimerTextBuilder. The builder turns a millisecond value into the text layout
 * that onMeasure sizes the view by and onDraw paints. start(boolean, boolean) first settles
 * currentDuration, either restored from saved prefs or set to startDuration, then runs a
 * CountDownTimer that rebuilds the layout every 100 ms and tells the listener on start and finish.
 * Losing window focus saves the running flag and the remaining time, and detaching stops the
 * countdown.
 */
package com.braveren.coloringlib.timer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.braveren.coloringlib.R;

public class TimerView extends AppCompatImageView {

    private static final String TIMER_LOG = "timer_log";

    private long startDuration; //старт обратого отчета, в милисекундах. Включая час/минуту/секунду
    /**
     * Layout that is both measured and drawn; replaced by every updateText call and null until the
     * first one.
     */
    private Layout textLayout;
    private String hourS;   //hour (час сокращение
    private String minS;   //min (минута сокращение
    private String secS;   //sec (секунда сокращение

    private float textSize;

    private long currentDuration; //текущее отставшее время, миллисекунды
    private CountDownTimer timer;
    private String saveKey; //использовать для сохранения состояния таймера
    private boolean saveState = false; //сохранять ли стейт

    private int textColor;
    private Typeface typeFace;

    /**
     * Stays 1 unless state saving is on; then it is how many whole startDuration periods fit,
     * rounded up, into the time since the last save, and it is passed to onFinishCountDown.
     */
    private int timerLoopValue = 1; //число циклов пройденных таймером

    private TimerViewStatePrefs statePrefs; //для сохранения стэйта

    /**
     * Guards stop(): only a running timer is hidden and cancelled.
     */
    private boolean timerRunning; // запущен ли таймер

    private TimerListener listener;

    private TimerTextBuilder timerTextBuilder;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor  = Color.BLACK;
        init(attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor  = Color.BLACK;
        init(attrs);
    }

    /**
     * Reads the XML attributes with defaults of no saving, 10000 ms, black text and 12 sp; unit
     * strings that are not set stay null. The paint and text builder are created only after the
     * TypedArray is read, since they copy these values and are not rebuilt afterwards.
     */
    private void init(AttributeSet attrs){
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TimerView);
        try {
            saveState = ta.getBoolean(R.styleable.TimerView_cdv_saveState, saveState);

            startDuration = ta.getInt(R.styleable.TimerView_cdv_startDuration, 10000);

            hourS = ta.getString(R.styleable.TimerView_cdv_hourString);
            minS = ta.getString(R.styleable.TimerView_cdv_minuteString);
            secS = ta.getString(R.styleable.TimerView_cdv_secondString);

            textColor = ta.getColor(R.styleable.TimerView_cdv_timerTextColor, textColor);

            textSize  = ta.getDimension(R.styleable.TimerView_android_textSize, Utils.spToPx(12, getResources()));

            // A typeface is loaded only when the font attribute is present; otherwise typeFace
            // stays null.
            if (ta.hasValue(R.styleable.TimerView_cdv_timerFontFamily)){
                int fontId = ta.getResourceId(R.styleable.TimerView_cdv_timerFontFamily, -1);
                typeFace = ResourcesCompat.getFont(getContext(), fontId);
            }

        } finally {
            ta.recycle();
        }

        initTimerUtils();
    }


    /**
     * Restores or resets the remaining time, shows the view unless keepHidden is true, marks the
     * timer running and starts the countdown. With offlineStart true, any saved running state is
     * ignored and the count starts over from startDuration.
     */
    public void start(boolean offlineStart, boolean keepHidden){
        checkTimerSaveData(offlineStart);

        if (!keepHidden) {
            setVisibility(VISIBLE);
        }

        // Set before the countdown starts so that a later stop(), reset() or onFinish actually
        // hides the view and cancels the timer.
        timerRunning = true;
        start();
    }

    /**
     * Example with saveState on: if 8000 ms were saved as remaining 3 s ago, the countdown resumes
     * at 5000 ms. With offlineStart, or with no running state saved, it resets to startDuration
     * and the loop count to 1.
     */
    private void checkTimerSaveData(boolean offlineStart){
        if (saveState){
            // statePrefs exists only when saveState is on, so saveParams does nothing otherwise.
            // saveKey must be set before this call, since it names the keys.
            statePrefs = new TimerViewStatePrefs(getContext(), saveKey);
            // Gives the prefs the current time and startDuration as the defaults that
            // getCurrentDuration reads, so this call must come first.
            statePrefs.setParams(startDuration, System.currentTimeMillis());

            if(statePrefs.isTimerRunning() && !offlineStart){
                setCurrentDuration(statePrefs.getCurrentDuration());
                timerLoopValue = statePrefs.getTimerLoopsValue(getStartDuration(), System.currentTimeMillis());
            }else{
                // reset() calls stop(), which does nothing unless a countdown is already running;
                // in that case the view is hidden until start(boolean, boolean) shows it again.
                reset();
                timerLoopValue = 1;
            }
        } else {
            setCurrentDuration(startDuration);
        }

        // Builds the layout for the starting value so that measuring and the first draw show it
        // before the first tick.
        updateText(currentDuration);
    }

    private void start(){
        // Counts down from currentDuration, ticking every 100 ms. Each tick stores the remaining
        // milliseconds so saveParams persists an up-to-date value. A countdown still running is
        // cancelled first, so only one finishes.
        if (timer != null){
            timer.cancel();
        }
        timer = new CountDownTimer(getCurrentDuration(), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCurrentDuration(millisUntilFinished);
                updateText(millisUntilFinished);
                invalidate();
            }

            @Override
            public void onFinish() {
                // reset() hides the view, clears timerRunning and restores currentDuration to
                // startDuration before the listener learns how many loops passed.
                reset();
                if (listener != null){
                    listener.onFinishCountDown(timerLoopValue);
                }
            }
        }.start();

        if (listener != null){
            listener.onStartCountDown();
        }
    }

    /**
     * Stops the countdown and rewinds currentDuration to startDuration, so a following
     * start(boolean, boolean) without saved state runs the full period.
     */
    public void reset(){
        stop();
        setCurrentDuration(startDuration);
        invalidate();
    }

    /**
     * Returns early when nothing is running, so calling it on an idle view neither hides the view
     * nor touches the timer.
     */
    public void stop(){
        if (!timerRunning){
            return;

        }
        setVisibility(INVISIBLE);
        timerRunning = false;
        if (timer != null){
            timer.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is the text layout plus padding, and the layout
        // is built on demand if no update has happened yet.
        if (textLayout == null){
            updateText(currentDuration);
        }
        setMeasuredDimension(
                textLayout.getWidth() + getPaddingLeft() + getPaddingRight(),
                textLayout.getHeight() + getPaddingTop() + getPaddingBottom()
                );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifts the canvas by the padding so the text sits where onMeasure reserved space for it;
        // super.onDraw first paints any image drawable.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        textLayout.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the countdown so that ticks stop updating a view that is no longer attached.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Records the remaining time together with the wall-clock time, which a later start uses
        // to subtract the time spent away.
        if (!hasWindowFocus){
            saveParams();
        }
    }

    public void saveParams(){
        if (statePrefs != null){
            statePrefs.saveParams(timerRunning, currentDuration, System.currentTimeMillis());
        }
    }

    /**
     * Only replaces the layout; callers call invalidate() or rely on the next measure and draw to
     * show it.
     */
    void updateText(long millis){
        textLayout  = timerTextBuilder.createTextLayout(millis);
    }

    /**
     * Takes effect at the next start or reset; the text already shown is not rebuilt.
     */
    public void setStartDuration(long startDuration) {
        this.startDuration = startDuration;
    }

    public long getStartDuration() {
        return startDuration;
    }

    private void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    private long getCurrentDuration() {
        return currentDuration;
    }

    /**
     * метод определяющий для какого таймера сохранять данные (если сохранение включено)
     */
    public void setSaveKey(String saveKey) {
        this.saveKey = saveKey;
    }

    /**
     * Уст.сохранять ли стейт для состояния таймера
     */
    public void setSaveState(boolean saveState) {
        // Read only at the next start(boolean, boolean), and overrides the XML value.
        this.saveState = saveState;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    /**
     * Anti-aliased paint built from the attribute values; a null typeFace leaves the paint on its
     * default typeface.
     */
    private void initTimerUtils(){

        TextPaint timerTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        timerTextPaint.setColor(textColor);
        timerTextPaint.setTextSize(textSize);
        timerTextPaint.setTypeface(typeFace);

        timerTextBuilder = new TimerTextBuilder.Builder()
                .setHourS(hourS)
                .setMinS(minS)
                .setSecS(secS)
                .setTextPaint(timerTextPaint)
                .build();
    }
}
