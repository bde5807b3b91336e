/*
 * A tool button that reads its settings from XML attributes and shows a count badge. When the
 * count reaches zero, it starts a TimerView countdown whose finish adds the passed periods back. A
 * click goes to ConsumeCallback: at zero with counting on, only onZeroBadgeClick fires; otherwise
 * onConsumeViewClick fires, then onActiveClick or onUnActiveClick according to the active flag.
 * count, enableCounter and recharging together decide when the countdown starts.
 */
package com.braveren.coloringlib.consume;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braveren.coloringlib.R;
import com.braveren.coloringlib.palette.CircleView;
import com.braveren.coloringlib.timer.TimerListener;
import com.braveren.coloringlib.timer.TimerView;

/**
 * A tool button: round icon, count badge and a recharge countdown that runs while the count is
 * 0 and adds one per period passed (up to the starting value). Its type, icon, counts, colours
 * and countdown come from the XML attributes of the ConsumeLayout styleable.
 */
public class ConsumeLayout extends RelativeLayout {

    /** What the button reports to the app. */
    public interface ConsumeCallback {
        void onConsumeViewClick(ConsumeType type);

        void onValueChange(ConsumeType type, int value);

        void onZeroBadgeClick(ConsumeType type);

        void onUnActiveClick(ConsumeType type);

        void onActiveClick(ConsumeType type);
    }

    private ConsumeType type;
    private int startingValue;
    private int rechargeValue;
    private View parentView;
    private CircleView backView;
    private TextView badge;
    private TimerView timer;
    private boolean recharging;
    private int count;
    private boolean enableCounter = true;
    private boolean active;
    private ConsumeCallback callback;

    public ConsumeLayout(Context context) {
        this(context, null);
    }

    public ConsumeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConsumeLayout);
        int icon;
        int backColor;
        int forwardColor;
        int rechargeDuration;
        try {
            // The attribute is an ordinal into ConsumeType.values(); the default 0 is the first
            // constant.
            type = ConsumeType.values()[ta.getInt(R.styleable.ConsumeLayout_consumeType, 0)];
            icon = ta.getResourceId(R.styleable.ConsumeLayout_consumeIcon, 0);
            // Also the initial count and the most one finished countdown can add.
            startingValue = ta.getInt(R.styleable.ConsumeLayout_consumeStartingValue, 3);
            rechargeValue = ta.getInt(R.styleable.ConsumeLayout_consumeRechargeValue, 3);
            // 0 means no recharge countdown, since countChanged requires a duration above 0.
            rechargeDuration = ta.getInt(R.styleable.ConsumeLayout_consumeRechargeDuration, 0);
            backColor = ta.getColor(R.styleable.ConsumeLayout_consumeBackColor,
                    ContextCompat.getColor(context, R.color.coloringlib_consume_back));
            forwardColor = ta.getColor(R.styleable.ConsumeLayout_consumeForwardColor,
                    ContextCompat.getColor(context, R.color.coloringlib_consume_forward));
        } finally {
            ta.recycle();
        }
        inflateLayout(context);
        backView = parentView.findViewById(R.id.consume_back);
        backView.setColors(backColor, forwardColor);
        if (icon != 0) {
            ((ImageView) parentView.findViewById(R.id.consume_icon)).setImageResource(icon);
        }
        badge = parentView.findViewById(R.id.consume_badge);
        timer = parentView.findViewById(R.id.consume_timer);
        timer.setStartDuration(rechargeDuration);
        // The key includes the type name, so buttons of different types use different keys.
        timer.setSaveKey("consume_" + type.name());
        timer.setListener(new TimerListener() {
            @Override
            public void onStartCountDown() {
            }

            @Override
            public void onFinishCountDown(int loops) {
                recharging = false;
                // Periods are capped at startingValue: with 5 passed and a starting value of 3,
                // the button adds 3.
                incCount(Math.min(loops, startingValue));
            }
        });
        count = startingValue;
        setOnClickListener(v -> onClick());
        refreshBadge();
    }

    /** Inflates the button's layout, which holds the RelativeLayout icon_layout. */
    protected void inflateLayout(Context context) {
        parentView = LayoutInflater.from(context).inflate(R.layout.coloringlib_consume, this, false);
        addView(parentView);
    }

    protected View getParentView() {
        return parentView;
    }

    protected CircleView getBackPaletteView() {
        return backView;
    }

    /** Badge text when the count is 0. */
    protected String getAdBadgeValue() {
        return "+";
    }

    private void onClick() {
        if (callback == null) {
            return;
        }
        // A click at zero is not reported as a use.
        if (enableCounter && count == 0) {
            callback.onZeroBadgeClick(type);
            return;
        }
        callback.onConsumeViewClick(type);
        if (active) {
            callback.onActiveClick(type);
        } else {
            callback.onUnActiveClick(type);
        }
    }

    private void refreshBadge() {
        badge.setVisibility(enableCounter ? VISIBLE : GONE);
        // At zero the badge shows getAdBadgeValue() instead of a number.
        badge.setText(count > 0 ? String.valueOf(count) : getAdBadgeValue());
    }

    private void countChanged() {
        refreshBadge();
        if (callback != null) {
            callback.onValueChange(type, count);
        }
        // recharging keeps another decCount or setBadgeCount(0) from restarting a countdown that
        // is already running.
        if (enableCounter && count == 0 && timer.getStartDuration() > 0 && !recharging) {
            recharging = true;
            timer.start(false, false);
        }
    }

    public void setConsumeCallback(ConsumeCallback callback) {
        this.callback = callback;
    }

    public void setBadgeCount(int count) {
        // Negative values are clamped to 0.
        this.count = Math.max(0, count);
        countChanged();
    }

    public int getBadgeStartingValue() {
        return startingValue;
    }

    public int getCurrentBadgeValue() {
        return count;
    }

    public int getRewardedRechargeValue() {
        return rechargeValue;
    }

    public boolean isEnableCounter() {
        return enableCounter;
    }

    /** Unlimited use: no badge, no countdown. */
    public void disableCounter() {
        enableCounter = false;
        recharging = false;
        timer.stop();
        refreshBadge();
    }

    /** Refreshes the badge and, when notify is true, reports the count. */
    public void checkForCallback(boolean notify) {
        refreshBadge();
        if (notify && callback != null) {
            callback.onValueChange(type, count);
        }
    }

    public void decCount() {
        if (enableCounter) {
            // Never goes below zero; with counting off, nothing changes.
            count = Math.max(0, count - 1);
            countChanged();
        }
    }

    public void incCount(int value) {
        // Not clamped and not gated by enableCounter.
        count += value;
        countChanged();
    }

    /** Stops the recharge countdown and sets it back to its full duration. */
    public void timerReset() {
        recharging = false;
        timer.reset();
    }

    /** For the hint: usable; for the bomb and the wand: armed. */
    public void setActiveState(boolean active) {
        this.active = active;
    }

    public void setSelected() {
        // Selected look: the back circle takes the forward colour, and setUnselected restores the
        // back colour.
        backView.setupBackCircleColor(backView.getForwardCircleColor());
    }

    public void setUnselected() {
        backView.setupBackCircleColor(backView.getBackCircleColor());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }
}
