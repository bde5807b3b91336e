/*
 * Shows a custom-layout toast just above an anchor view, horizontally centred, and keeps one
 * shared instance so that only one of its toasts is up at a time. Each getInstance call swaps in
 * the caller's context, held weakly. showToast inflates the layout, cancels any earlier toast, and
 * then measures the new view to place it.
 */
package com.dalrelio.coloringbynumbersmandala.ui.custom;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrelio.coloringbynumbersmandala.R;

import java.lang.ref.WeakReference;

public class ToastCustom {

    /**
     * Shared by all callers, and created on the first getInstance call.
     */
    private static ToastCustom toastCustom;

    private WeakReference<Context> context;
    private Toast toast;

    public static ToastCustom getInstance(Context context) {
        if (toastCustom == null) {
            toastCustom = new ToastCustom(context);
        }
        // The context is replaced on every call, so the toast always inflates with the latest
        // caller's context.
        toastCustom.setContext(context);
        return toastCustom;
    }

    private ToastCustom(Context context) {
        this.context = new WeakReference<>(context);
    }

    private void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void showToast(String msg, View view) {
        // A null parent is passed because the view's only owner is the Toast.
        View toastView = LayoutInflater.from(context.get()).inflate(R.layout.toast_custom_layout, null);
        TextView toastText = toastView.findViewById(R.id.toastText);
        toastText.setGravity(Gravity.CENTER);
        toastText.setText(msg);

        // Cancelling before replacing the field keeps the older toast from staying on screen under
        // the new one.
        cancelToast();

        toast = new Toast(context.get());

        Point point = displayToastAboveView(view, toastView);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, point.x, point.y);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * y is the anchor's top on screen minus 1.5 toast heights. With top 800 and height 100,
     * y = 650. x stays 0, so the toast is horizontally centred.
     */
    private Point displayToastAboveView(View anchor, View newToast) {
        Point pt = new Point();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        double onScreenY = location[1];
        double height = getHeight(newToast);
        double offset = height * 1.5;
        pt.x = 0;
        pt.y = (int) (onScreenY - offset);
        return pt;
    }

    private int getHeight(View view) {
        // Width is capped at the screen width and height is left unbounded, which gives the
        // toast's natural height before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth(view.getContext()), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private int screenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getWidth();
    }
}
