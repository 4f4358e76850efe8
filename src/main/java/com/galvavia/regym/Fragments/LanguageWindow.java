/*
 * Shows a dialog of nine language options near the top of the screen, and switches the app's
 * language when one is tapped. newInstance stores a context and a width in fields. During the
 * lifecycle, onStart hides the keyboard, onCreateView positions the window and inflates the
 * layout, and onViewCreated attaches one shared click listener to every option. A tap shows a
 * toast, closes the dialog, sets the locale on the app resources, saves the language code in the
 * default shared preferences and restarts through ScrollingActivity.doRestart.
 */
package com.galvavia.regym.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.galvavia.regym.R;
import com.galvavia.regym.ScrollingActivity;

import java.util.Locale;
import java.util.Objects;

public class LanguageWindow extends DialogFragment {
    private int displayWith;
    private Context mctx;

    /**
     * The values are assigned straight to fields, not passed in an arguments Bundle, so they exist
     * only on the instance built here.
     */
    public static LanguageWindow newInstance(Context ctx, int dw) {
        LanguageWindow frag = new LanguageWindow();
        frag.displayWith = dw;
        frag.mctx = ctx;
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The ClassCastException is caught and ignored, so an activity that does not implement
            // CommentWindow.CommentDialogListener still attaches without error.
            CommentWindow.CommentDialogListener listener = (CommentWindow.CommentDialogListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Keeps the soft keyboard hidden when the dialog appears. requireNonNull throws if the
            // dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // With TOP gravity, params.y below is an offset from the top edge, so the dialog sits
        // centered horizontally and 300 pixels down.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 300;
        window.setAttributes(params);

        View v = inflater.inflate(R.layout.fragment_language_select, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConstraintLayout layout = view.findViewById(R.id.dialog_layout);
        // Replaces the dialog window's default background with the rounded-corner drawable.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

        TextView ru = view.findViewById(R.id.RU);
        TextView en = view.findViewById(R.id.EN);
        TextView fr = view.findViewById(R.id.FR);
        TextView de = view.findViewById(R.id.DE);
        TextView es = view.findViewById(R.id.ES);
        TextView it = view.findViewById(R.id.IT);
        TextView pl = view.findViewById(R.id.PL);
        TextView tr = view.findViewById(R.id.TR);
        TextView uk = view.findViewById(R.id.UK);

        // A single listener serves all nine options and uses the tapped view's id to tell them
        // apart.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case sets lang to the lowercase form of the label its toast shows. For
                // example, tapping R.id.DE shows "DE" and sets "de".
                String lang = "";
                switch (view.getId()) {
                    case R.id.RU:
                        Toast.makeText(getContext(), "RU", Toast.LENGTH_LONG).show();
                        lang = "ru";
                        break;
                    case R.id.EN:
                        Toast.makeText(getContext(), "EN", Toast.LENGTH_LONG).show();
                        lang = "en";
                        break;
                    case R.id.FR:
                        Toast.makeText(getContext(), "FR", Toast.LENGTH_LONG).show();
                        lang = "fr";
                        break;
                    case R.id.DE:
                        Toast.makeText(getContext(), "DE", Toast.LENGTH_LONG).show();
                        lang = "de";
                        break;
                    case R.id.ES:
                        Toast.makeText(getContext(), "ES", Toast.LENGTH_LONG).show();
                        lang = "es";
                        break;
                    case R.id.IT:
                        Toast.makeText(getContext(), "IT", Toast.LENGTH_LONG).show();
                        lang = "it";
                        break;
                    case R.id.PL:
                        Toast.makeText(getContext(), "PL", Toast.LENGTH_LONG).show();
                        lang = "pl";
                        break;
                    case R.id.TR:
                        Toast.makeText(getContext(), "TR", Toast.LENGTH_LONG).show();
                        lang = "tr";
                        break;
                    case R.id.UK:
                        Toast.makeText(getContext(), "UK", Toast.LENGTH_LONG).show();
                        lang = "uk";
                        break;
                }

                dismiss();
                Context context = getContext();
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // Writes the new Locale into the Resources configuration, so strings loaded after
                // this resolve for the chosen language.
                conf.locale = new Locale(lang.toLowerCase());
                res.updateConfiguration(conf, dm);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // The code is stored under "SELECTED_LANGUAGE". apply() writes in the background
                // and does not block the click handler.
                sp.edit().putString("SELECTED_LANGUAGE", lang).apply();

                // Restarts the app so its screens load their text again under the new locale.
                ScrollingActivity.doRestart(getContext());
            }
        };

        // All nine views share the one listener, so a new language needs both a case in the switch
        // and a line here.
        ru.setOnClickListener(onclick);
        en.setOnClickListener(onclick);
        fr.setOnClickListener(onclick);
        de.setOnClickListener(onclick);
        es.setOnClickListener(onclick);
        it.setOnClickListener(onclick);
        pl.setOnClickListener(onclick);
        tr.setOnClickListener(onclick);
        uk.setOnClickListener(onclick);
    }
}
