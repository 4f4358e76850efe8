/*
 * Shows one page of an eight-page instruction set: a title, a description and, on some pages, an
 * image. newInstance stores a zero-based page number in the fragment's arguments. onCreate reads
 * it back, and onCreateView maps it to string and drawable resources. The language saved under
 * "SELECTED_LANGUAGE" in the default shared preferences picks between the _ru and _en image
 * variants. Titles and descriptions use the same resources in both branches.
 */
package com.galvavia.regym.Fragments;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvavia.regym.R;

public class InstructionFragment extends Fragment {

    /**
     * Key for the page number in the arguments Bundle; arguments are kept when the framework
     * recreates the fragment, so the page is not lost.
     */
    private static final String PAGE_NUMBER = "page_number";

    /**
     * Zero-based index as passed to newInstance; stays 0 when there are no arguments, which shows
     * the first page.
     */
    private int page;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the page has
     * to come through newInstance.
     */
    public InstructionFragment() {
    }

    /**
     * pageNumber is zero-based, so 0 shows the first instruction page and 7 the last.
     */
    public static InstructionFragment newInstance(int pageNumber) {
        InstructionFragment instructionFragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, pageNumber);
        instructionFragment.setArguments(args);
        return instructionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getInt(PAGE_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_instruction, container, false);
        TextView titleTV = v.findViewById(R.id.instr_title);
        ImageView img = v.findViewById(R.id.instr_picture);
        TextView descTV = v.findViewById(R.id.instr_description);
        // Shifts to one-based numbering to match the case labels and resource names; for example,
        // newInstance(2) lands on case 3, the page with the intensity image. This local shadows
        // the field.
        int page = this.page + 1;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Defaults to "EN" when no language has been saved, which takes the English branch below.
        String locale = sharedPref.getString("SELECTED_LANGUAGE", "EN");

        // Lower-casing first makes "RU" and "ru" both select the Russian images; any other value,
        // including an unknown code, falls to the English branch.
        if (locale.toLowerCase().equals("ru")) {
            // Pages 1, 2 and 4 do not touch the image view, so it keeps the visibility set in the
            // layout; pages 3 and 5 to 8 make it visible and set a drawable. A page outside 1 to 8
            // matches no case and leaves every view as inflated.
            switch (page) {
                case 1:
                    titleTV.setText(R.string.instrucrion_1_title);
                    descTV.setText(R.string.instrucrion_1);
                    break;
                case 2:
                    titleTV.setText(R.string.instrucrion_2_title);
                    descTV.setText(R.string.instrucrion_2);
                    break;
                case 3:
                    titleTV.setText(R.string.instrucrion_3_title);
                    descTV.setText(R.string.instrucrion_3);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_intensity_ru));
                    break;
                case 4:
                    // The title for page 4 comes from the one_pm string rather than from an
                    // instrucrion_4_title resource.
                    titleTV.setText(R.string.one_pm);
                    descTV.setText(R.string.instrucrion_4);
                    break;
                case 5:
                    titleTV.setText(R.string.instrucrion_5_title);
                    descTV.setText(R.string.instrucrion_5);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_map_ru));
                    break;
                case 6:
                    titleTV.setText(R.string.instrucrion_6_title);
                    descTV.setText(R.string.instrucrion_6);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_progress_bar_ru));
                    break;
                case 7:
                    titleTV.setText(R.string.instrucrion_7_title);
                    descTV.setText(R.string.instrucrion_7);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_graph_ru));
                    break;
                case 8:
                    titleTV.setText(R.string.instrucrion_8_title);
                    descTV.setText(R.string.instrucrion_8);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_calendar_ru));
                    break;

            }
        } else
            switch (page) {
                case 1:
                    titleTV.setText(R.string.instrucrion_1_title);
                    descTV.setText(R.string.instrucrion_1);
                    break;
                case 2:
                    titleTV.setText(R.string.instrucrion_2_title);
                    descTV.setText(R.string.instrucrion_2);
                    break;
                case 3:
                    titleTV.setText(R.string.instrucrion_3_title);
                    descTV.setText(R.string.instrucrion_3);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_intensity_en));
                    break;
                case 4:
                    titleTV.setText(R.string.one_pm);
                    descTV.setText(R.string.instrucrion_4);
                    break;
                case 5:
                    titleTV.setText(R.string.instrucrion_5_title);
                    descTV.setText(R.string.instrucrion_5);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_map_en));
                    break;
                case 6:
                    titleTV.setText(R.string.instrucrion_6_title);
                    descTV.setText(R.string.instrucrion_6);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_progress_bar_en));
                    break;
                case 7:
                    titleTV.setText(R.string.instrucrion_7_title);
                    descTV.setText(R.string.instrucrion_7);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_graph_en));
                    break;
                case 8:
                    titleTV.setText(R.string.instrucrion_8_title);
                    descTV.setText(R.string.instrucrion_8);
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(requireContext().getDrawable(R.drawable.instr_calendar_en));
                    break;

            }
        return v;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
