package com.dalrelio.coloringbynumbersmandala.subscribe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrelio.coloringbynumbersmandala.R;

import java.util.ArrayList;

/**
 * Full-screen dialog with one button per tier. Set the callback and the list of types to hide
 * before the view is created.
 */
public class SubscribeDialog extends DialogFragment {

    private static final String TAG = SubscribeDialog.class.getSimpleName();

    public interface SubscribeDialogCallback {
        void onSubscribeTypeSelect(SubscribeType subscribeType);
    }

    private SubscribeDialogCallback subscribeDialogCallback;

    private ImageView goldSubscribeButton;
    private ImageView silverSubscribeButton;
    private ImageView bronzeSubscribeButton;
    private ImageView closeButton;

    private ArrayList<SubscribeType> subscribeTypeArrayList;

    public SubscribeDialog() {
    }

    public void setSubscribeDialogCallback(SubscribeDialogCallback subscribeDialogCallback) {
        this.subscribeDialogCallback = subscribeDialogCallback;
    }

    /**
     * Buttons for the types in this list are hidden. A null list hides nothing. It only takes
     * effect if set before onViewCreated.
     */
    public void setSubscribeTypeArrayList(ArrayList<SubscribeType> subscribeTypeArrayList) {
        this.subscribeTypeArrayList = subscribeTypeArrayList;
    }

    /**
     * The callback and the hidden types are plain fields, not arguments. A dialog recreated by the
     * system starts with neither of them.
     */
    public static SubscribeDialog showDialog(AppCompatActivity activity) {
        Bundle arguments = new Bundle();

        SubscribeDialog dialog = new SubscribeDialog();
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), TAG);

        return dialog;
    }

    /**
     * Forwards the dismissal to the host activity, but only if it implements OnDismissListener.
     */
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
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // Stretches the window to the full screen. The transparent background lets the layout draw
        // its own backdrop.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Holo dialog theme without an action bar. onStart then widens it to full screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscribe_dialog_type, container, false);
    }

    /**
     * Hides the button of each listed type. NONE and repeated entries add nothing beyond that.
     */
    private void hideButtons() {
        for (int i = 0; i < subscribeTypeArrayList.size(); i++) {
            switch (subscribeTypeArrayList.get(i)) {
                case BRONZE:
                    bronzeSubscribeButton.setVisibility(View.GONE);
                    break;
                case SILVER:
                    silverSubscribeButton.setVisibility(View.GONE);
                    break;
                case GOLD:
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

        goldSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a callback is set are dropped.
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.GOLD);
                }
            }
        });

        silverSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.SILVER);
                }
            }
        });

        bronzeSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(subscribeDialogCallback != null) {
                    subscribeDialogCallback.onSubscribeTypeSelect(SubscribeType.BRONZE);
                }
            }
        });

        // Hiding runs after the listeners are attached. Hidden buttons keep their listeners but
        // cannot be clicked.
        if(subscribeTypeArrayList != null) {
            hideButtons();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports no selection; only onDismiss follows.
                dismiss();
            }
        });
    }
}
