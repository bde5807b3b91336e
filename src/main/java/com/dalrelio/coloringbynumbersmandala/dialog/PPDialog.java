/*
 * A dialog fragment showing the privacy policy title and text, with one button that closes it.
 * Because it is built in onCreateDialog, the fragment manager can recreate it after a
 * configuration change.
 */
package com.dalrelio.coloringbynumbersmandala.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dalrelio.coloringbynumbersmandala.R;

/**
 * Shows the privacy policy; OK closes it.
 */
public class PPDialog extends DialogFragment {

    private static final String TAG = PPDialog.class.getSimpleName();

    public static PPDialog showDialog(AppCompatActivity activity) {
        PPDialog ppDialog = new PPDialog();
        // show commits the fragment transaction asynchronously, so the dialog appears after this
        // returns. The TAG lets the fragment manager find it again.
        ppDialog.show(activity.getSupportFragmentManager(), TAG);
        return ppDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button reuses the cancel_rewarded_dialog_yes string as its label, and passing a
        // null listener means the button just dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_policy_title)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.cancel_rewarded_dialog_yes, null)
                .create();
    }
}
