/*
 * A full-width dialog with a transparent background that offers two ways to unlock a picture:
 * subscribing or watching a video. showDialog creates and shows it, then hands back the instance
 * so the caller can attach a callback. Each button click reports its UnlockPictureType to that
 * callback. On dismissal, the dialog forwards the event to the host activity when that activity
 * listens for dismissals.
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

public class UnlockPictureDialog extends DialogFragment {

    private static final String TAG = UnlockPictureDialog.class.getSimpleName();

    /**
     * Optional. If it is null when a button is pressed, the press has no effect.
     */
    private UnlockPictureDialogCallback unlockPictureDialogCallback;

    /**
     * Sets the callback notified when an unlock option is chosen.
     */
    public void setUnlockPictureDialogCallback(UnlockPictureDialogCallback unlockPictureDialogCallback) {
        this.unlockPictureDialogCallback = unlockPictureDialogCallback;
    }

    public interface UnlockPictureDialogCallback {
        void onUnlockPictureDialogTypeSelect(UnlockPictureType unlockPictureType);
    }

    /**
     * The returned instance lets the caller attach a callback after showing, because clicks read
     * the field only when they happen.
     */
    public static UnlockPictureDialog showDialog(@NonNull AppCompatActivity fa) {
        Bundle bundle = new Bundle();

        UnlockPictureDialog unlockPictureDialog = new UnlockPictureDialog();
        // The arguments bundle is empty.
        unlockPictureDialog.setArguments(bundle);

        unlockPictureDialog.show(fa.getSupportFragmentManager(), TAG);
        return unlockPictureDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // The activity is notified only if it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a Holo no-action-bar dialog theme. Width and background are changed later, in
        // onStart.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Note: use onStart for changing dialog width
        Dialog dialog = getDialog();
        // Both the dialog and its window may be null, so the layout change is skipped in that
        // case.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the inflated layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unlock_picture_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RelativeLayout subscribeButton = view.findViewById(R.id.subscribeToUnlockButton);
        final RelativeLayout watchVideoButton = view.findViewById(R.id.watchVideoButton);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing a button does not close the dialog. It only passes on the selected
                // option.
                if (unlockPictureDialogCallback != null) {
                    unlockPictureDialogCallback.onUnlockPictureDialogTypeSelect(UnlockPictureType.SUBSCRIBE);
                }
            }
        });

        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unlockPictureDialogCallback != null) {
                    unlockPictureDialogCallback.onUnlockPictureDialogTypeSelect(UnlockPictureType.VIDEO);
                }
            }
        });

    }
}
