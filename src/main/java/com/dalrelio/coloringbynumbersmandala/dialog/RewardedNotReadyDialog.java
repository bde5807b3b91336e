/*
 * A dialog fragment that inflates rewarded_dialog, fills its text view from getMessage and closes
 * on OK. Subclasses change only getMessage. The message is read in onViewCreated, so any state it
 * depends on must be set before the dialog is shown.
 */
package com.dalrelio.coloringbynumbersmandala.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dalrelio.coloringbynumbersmandala.R;

/**
 * Tells the user that no rewarded video is ready yet; OK closes it.
 */
public class RewardedNotReadyDialog extends DialogFragment {

    /**
     * The tag the fragment manager uses for this dialog, and for subclasses too, since they
     * inherit show.
     */
    private static final String TAG = RewardedNotReadyDialog.class.getSimpleName();

    public static RewardedNotReadyDialog createDialog() {
        return new RewardedNotReadyDialog();
    }

    /**
     * Shows the dialog through the activity's support fragment manager under TAG.
     */
    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The message shown above the OK button.
     */
    protected String getMessage() {
        // The base message; RewardedCancelDialog overrides it.
        return getString(R.string.wait_reward_video);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a Holo dialog theme without an action bar for the window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the dialog window hosts the view.
        return inflater.inflate(R.layout.rewarded_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.rewardedDialogText)).setText(getMessage());
        // OK only dismisses the dialog and reports nothing back.
        view.findViewById(R.id.rewardedDialogOk).setOnClickListener(v -> dismiss());
    }
}
