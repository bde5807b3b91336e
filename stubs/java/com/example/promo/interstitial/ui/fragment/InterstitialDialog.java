// Stand-in for the private promo library (com.example.promo), which no registry serves: a full
// screen dialog that shows the cached media with a close button and reports open, close and click.
package com.example.promo.interstitial.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.example.promo.interstitial.listener.InterstitialListener;
import com.example.promo.interstitial.listener.InterstitialListenerAdapter;
import com.example.promo.interstitial.utils.VideoCache;

public class InterstitialDialog extends DialogFragment {

    private String mediaUrl;
    private InterstitialListener listener = new InterstitialListenerAdapter() {
    };

    public void show(FragmentManager manager) {
        show(manager, "InterstitialDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(d -> listener.onAdOpened());
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        ImageView media = new ImageView(context);
        if (mediaUrl != null) {
            media.setImageURI(Uri.parse(mediaUrl));
        }
        media.setOnClickListener(v -> listener.onAdClick(VideoCache.getInstance(context).getClickLink()));
        root.addView(media, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    /** Closing by the button or by Back. */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onAdClosed();
    }

    public static class Builder {

        private final InterstitialDialog dialog = new InterstitialDialog();

        /** A media file path or URI, as InterstitialController.getMediaLink() gives. */
        public Builder mediaUrl(String mediaUrl) {
            dialog.mediaUrl = mediaUrl;
            return this;
        }

        public Builder listener(InterstitialListener listener) {
            dialog.listener = listener;
            return this;
        }

        public InterstitialDialog build() {
            return dialog;
        }
    }
}
