/*
 * Shows a purchase confirmation dialog whose width is 90% of a width given at creation. Buy opens
 * PurchaseActivity and closes the dialog, while cancel only closes it. newInstance must set
 * display_width before the dialog is shown, because onViewCreated reads it to fix the layout
 * width.
 */
package com.galvavia.regym.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.galvavia.regym.PurchaseActivity;
import com.galvavia.regym.R;

import java.util.Objects;

public class PurchaseModalFragment extends DialogFragment {
    private int display_width;

    public static PurchaseModalFragment newInstance(int width) {
        PurchaseModalFragment frag = new PurchaseModalFragment();
        frag.display_width = width;
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // onStart runs after onViewCreated, so this HIDDEN mode replaces the VISIBLE mode set
            // there.
            Objects.requireNonNull(dialog.getWindow()).
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.purchase_modal_fragment, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout layout = view.findViewById(R.id.dialog_layout);
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Equal min and max widths fix the layout at exactly this size. For example, a width of
        // 1080 gives (int) 972.0, which is 972.
        int modal_width = (int) (display_width * 0.9);
        layout.setMinWidth(modal_width);
        layout.setMaxWidth(modal_width);

        TextView buy = view.findViewById(R.id.purchase_buy);
        TextView cancel = view.findViewById(R.id.purchase_cancel);

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PurchaseActivity.class);
                // The activity is started before dismiss(), while the fragment is still attached
                // and can launch it.
                PurchaseModalFragment.this.startActivity(intent);
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and starts nothing else.
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
