/*
 * A full-width dialog with a transparent background that offers two ways to unlock hints:
 * subscribing or watching a video. showDialog creates and shows it, then returns the instance so
 * the caller can register a callback. Button clicks report a UnlockPictureType to that callback.
 * When the dialog is dismissed, it passes the dismissal on to the host activity if the activity
 * listens for it.
 */
package com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrelio.coloringbynumbersmandala.R;

public class UnlockHintsDialog extends DialogFragment {

    private static final String TAG = UnlockHintsDialog.class.getSimpleName();

    /**
     * May be null. Clicks made while it is unset are ignored.
     */
    private UnlockHintsDialogCallback unlockHintsDialogCallback;

    /**
     * Sets the callback notified when an unlock option is chosen.
     */
    public void setUnlockHintsDialogCallback(UnlockHintsDialogCallback unlockHintsDialogCallback) {
        this.unlockHintsDialogCallback = unlockHintsDialogCallback;
    }

    public interface UnlockHintsDialogCallback {
        void onUnlockHintsDialogTypeSelect(UnlockPictureType unlockPictureType);
    }

    /**
     * The callback can be set after show(), because the click listeners read the field when
     * clicked, not when they are created.
     */
    public static UnlockHintsDialog showDialog(@NonNull AppCompatActivity fa) {
        Bundle bundle = new Bundle();

        UnlockHintsDialog unlockHintsDialog = new UnlockHintsDialog();
        // The bundle is empty, so the dialog carries no arguments.
        unlockHintsDialog.setArguments(bundle);

        unlockHintsDialog.show(fa.getSupportFragmentManager(), TAG);
        return unlockHintsDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // The activity is told only if it implements OnDismissListener. Otherwise dismissal stays
        // local.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a Holo dialog theme with no action bar, and onStart then overrides its width and
        // background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Note: use onStart for changing dialog width
        Dialog dialog = getDialog();
        // getDialog() or its window can be null, for example when the fragment is not shown as a
        // dialog, so both are checked before resizing.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the inflated layout provide the dialog's
            // visible shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unlock_hints_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RelativeLayout subscribeButton = view.findViewById(R.id.subscribeToUnlockButton);
        final RelativeLayout watchVideoButton = view.findViewById(R.id.watchVideoButton);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog here. Each one only reports its choice.
                if (unlockHintsDialogCallback != null) {
                    unlockHintsDialogCallback.onUnlockHintsDialogTypeSelect(UnlockPictureType.SUBSCRIBE);
                }
            }
        });

        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unlockHintsDialogCallback != null) {
                    unlockHintsDialogCallback.onUnlockHintsDialogTypeSelect(UnlockPictureType.VIDEO);
                }
            }
        });

    }
}
