/*
 * Lets the user pick one weekly subscription tier from a full-screen chooser. newInstance packs
 * the three prices into the fragment arguments. show(activity) adds the dialog under TAG. When the
 * view exists, onViewCreated finds the buttons, fills each price label through showPrice, wires
 * the clicks and then hides any listed tiers. A tier tap hands the matching type to the callback
 * and dismisses. Every dismissal, by tier or by the close button, is passed on to the host
 * activity when that activity listens for it.
 */
package com.dalrelio.coloringbynumbersmandala.billing.subscribe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.billing.subscribe.types.SubscribeType;

import java.util.ArrayList;

/**
 * Full-screen dialog with one button per weekly tier, each with its price. Set the callback and
 * the list of types to hide before the view is created. A choice closes the dialog.
 */
public class SubscribeDialog extends DialogFragment {

    /**
     * The tag show(activity) registers the fragment under, which is the class's simple name.
     */
    private static final String TAG = SubscribeDialog.class.getSimpleName();
    /**
     * Argument keys for the three prices. newInstance writes them and showPrice reads them back,
     * so each pair must stay in step.
     */
    private static final String BRONZE_PRICE = "bronze_price";
    private static final String SILVER_PRICE = "silver_price";
    private static final String GOLD_PRICE = "gold_price";

    public interface SubscribeDialogCallback {
        void onSubscribeTypeSelect(SubscribeType subscribeType);
    }

    /**
     * While this is null, tier taps do nothing and the dialog stays open. Only the close button
     * can then dismiss it.
     */
    private SubscribeDialogCallback subscribeDialogCallback;

    /**
     * Assigned in onViewCreated. hideButtons reads them, so it may run only after they are found.
     */
    private ImageView goldSubscribeButton;
    private ImageView silverSubscribeButton;
    private ImageView bronzeSubscribeButton;
    private ImageView closeButton;

    /**
     * Null means every tier stays visible. It is read once, in onViewCreated, so changing it later
     * has no effect until the view is created again.
     */
    private ArrayList<SubscribeType> subscribeTypeArrayList;

    public SubscribeDialog() {
    }

    /**
     * Returns this so a caller can chain it onto newInstance(...) before calling show.
     */
    public SubscribeDialog setSubscribeDialogCallback(SubscribeDialogCallback subscribeDialogCallback) {
        this.subscribeDialogCallback = subscribeDialogCallback;
        return this;
    }

    /**
     * The field keeps the caller's list object itself. Edits the caller makes to it before
     * onViewCreated are therefore seen.
     */
    public void setSubscribeTypeArrayList(ArrayList<SubscribeType> subscribeTypeArrayList) {
        this.subscribeTypeArrayList = subscribeTypeArrayList;
    }

    /**
     * The weekly prices travel as arguments and may be null until the store's details arrive. The
     * callback and the hidden types are plain fields, not arguments. A dialog recreated by the
     * system starts with neither of them.
     */
    public static SubscribeDialog newInstance(String bronzeWeekPrice, String silverWeekPrice, String goldWeekPrice) {
        Bundle arguments = new Bundle();
        arguments.putString(BRONZE_PRICE, bronzeWeekPrice);
        arguments.putString(SILVER_PRICE, silverWeekPrice);
        arguments.putString(GOLD_PRICE, goldWeekPrice);

        SubscribeDialog dialog = new SubscribeDialog();
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Uses the activity's support fragment manager, so the host must be an AppCompatActivity.
     */
    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();

        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // Returning here keeps the theme's default window size instead of calling setLayout on a
        // null window.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // MATCH_PARENT on both axes makes the window fill the screen. The transparent background
        // drops the theme's dialog frame so only the inflated layout is drawn.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // setStyle has to come before the Dialog is built, and onCreate runs before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.subscribe_dialog_type, container, false);
    }

    /**
     * Maps each listed type to one button and sets it GONE. Types without a case are skipped, and
     * duplicates just set GONE twice. For example, [GOLD_WEEK, BRONZE_WEEK] leaves only silver
     * visible. It requires a non-null list and the buttons already found.
     */
    private void hideButtons() {
        for (int i = 0; i < subscribeTypeArrayList.size(); i++) {
            switch (subscribeTypeArrayList.get(i)) {
                case BRONZE_WEEK:
                    bronzeSubscribeButton.setVisibility(View.GONE);
                    break;
                case SILVER_WEEK:
                    silverSubscribeButton.setVisibility(View.GONE);
                    break;
                case GOLD_WEEK:
                    goldSubscribeButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goldSubscribeButton = view.findViewById(R.id.goldSubscribeButton);
        silverSubscribeButton = view.findViewById(R.id.silverSubscribeButton);
        bronzeSubscribeButton = view.findViewById(R.id.bronzeSubscribeButton);
        closeButton = view.findViewById(R.id.closeButton);
        showPrice(view.findViewById(R.id.bronzePrice), R.string.subscribe_bronze, BRONZE_PRICE);
        showPrice(view.findViewById(R.id.silverPrice), R.string.subscribe_silver, SILVER_PRICE);
        showPrice(view.findViewById(R.id.goldPrice), R.string.subscribe_gold, GOLD_PRICE);

        goldSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss(), so the dialog is still attached while the
                // caller reacts.
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.GOLD_WEEK);
                    dismiss();
                }
            }
        });

        silverSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.SILVER_WEEK);
                    dismiss();
                }
            }
        });

        bronzeSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.BRONZE_WEEK);
                    dismiss();
                }
            }
        });

        // Runs after the listeners are set. A hidden button keeps its listener but cannot be
        // tapped while GONE.
        if(subscribeTypeArrayList != null) {
            hideButtons();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling the callback, so the caller learns of it only through
                // the activity's OnDismissListener.
                dismiss();
            }
        });
    }

    /**
     * The tier's name, with its weekly price once the store has sent it.
     */
    private void showPrice(TextView priceView, int tierName, String priceKey) {
        // Requires the arguments Bundle that newInstance sets.
        String price = getArguments().getString(priceKey);
        // With price "0.99" the label is subscribe_week_price formatted with the tier name and
        // "0.99". With null it is the tier name alone.
        priceView.setText(price == null ? getString(tierName) : getString(R.string.subscribe_week_price, getString(tierName), price));
    }
}
