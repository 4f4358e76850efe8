package com.galvavia.regym;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.items.ItemListView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * RecyclerView adapter that also acts as a focus listener and an ItemTouchHelperAdapter. ctx is
 * read by the holders, so it must be set before any holder listener fires.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private Context ctx;

/**
 * Holds the views of one weight/reps card and wires their listeners once, when the holder is
 * created. As an inner class it reads the adapter's ctx for animations and fmtpm.
 */
class WeightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    ConstraintLayout item_border;
    TextView superset_title;
    ConstraintLayout cl_bottom_big_layout;
    CardView item_card;
    ConstraintLayout cl_main_item_top;
    TextView main_item_top_title;
    TextView main_item_top_subtitle;
    TextView main_item_top_pm_value;
    TextView main_item_top_pm_title;
    ConstraintLayout main_item_top_gm_layout;
    CircleImageView main_item_top_gm_image;
    CircleImageView main_item_top_gm_intens;
    ImageButton main_item_top_menu_button;
    ConstraintLayout main_item_top_menu_layout;
    ImageButton main_item_menu_info;
    Button main_item_menu_intens;
    Button main_item_menu_pm;
    ImageButton main_item_menu_delete;
    ConstraintLayout cl_middle;
    ConstraintLayout cl_podhod;
    TextView cl_podhod_title;
    TextView cl_podhod_value;
    ConstraintLayout cl_povtor;
    TextView cl_povtor_title;
    TextView cl_povtor_value;
    ConstraintLayout cl_ves;
    TextView cl_ves_title;
    TextView cl_ves_value;
    ConstraintLayout cl_pm;
    TextView cl_pm_title;
    TextView cl_pm_value;
    ConstraintLayout cl_proc_pm;
    TextView cl_proc_pm_title;
    TextView cl_proc_pm_value;
    ItemListView main_item_podhod_listview;
    ConstraintLayout cl_bottom;
    TextView main_item_ex_title;
    EditText main_item_ex_field1_value;
    TextView main_item_ex_ppm_value;
    EditText main_item_ex_field2_value;
    ImageButton button_ex_apply;
    ImageButton button_ex_ves_p;
    ImageButton button_ex_ves_m;
    ImageButton button_ex_povtor_p;
    ImageButton button_ex_work_btn;
    ImageButton button_ex_povtor_m;
    ImageButton t_start;
    TextView t_auto_txt;
    ProgressBar progressBar;
    LinearLayout item_progressbar_background;
    TextView main_comment;
    ConstraintLayout cl_comment;
    ImageButton button_ex_history;
    TextView step_value;
    Double step_value_double;



    WeightRepsViewHolder(View itemView) {
        super(itemView);
        item_border = itemView.findViewById(R.id.item_border);
        superset_title = itemView.findViewById(R.id.superset_title);
        cl_bottom_big_layout = itemView.findViewById(R.id.cl_bottom_big_layout);
        item_card = itemView.findViewById(R.id.item_card);
        cl_main_item_top = itemView.findViewById(R.id.cl_main_item_top);
        main_item_top_title = itemView.findViewById(R.id.main_item_top_title);
        main_item_top_subtitle = itemView.findViewById(R.id.main_item_top_subtitle);
        main_item_top_pm_value = itemView.findViewById(R.id.main_item_top_pm_value);
        main_item_top_pm_title = itemView.findViewById(R.id.main_item_top_pm_title);
        main_item_top_gm_layout = itemView.findViewById(R.id.main_item_top_gm_layout);
        main_item_top_gm_image = itemView.findViewById(R.id.main_item_top_gm_image);
        main_item_top_gm_intens = itemView.findViewById(R.id.main_item_top_gm_intens);
        main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
        main_item_top_menu_layout = itemView.findViewById(R.id.main_item_top_menu_layout);
        // The tag is set to 0 up front so the Integer cast in the menu button listener never meets
        // a null tag.
        main_item_top_menu_layout.setTag(0);
        main_item_menu_info = itemView.findViewById(R.id.main_item_menu_info);
        main_item_menu_intens = itemView.findViewById(R.id.main_item_menu_intens);
        main_item_menu_pm = itemView.findViewById(R.id.main_item_menu_pm);
        main_item_menu_delete = itemView.findViewById(R.id.main_item_menu_delete);
        cl_middle = itemView.findViewById(R.id.cl_middle);
        cl_podhod = itemView.findViewById(R.id.cl_podhod);
        cl_podhod_title = itemView.findViewById(R.id.cl_podhod_title);
        cl_podhod_value = itemView.findViewById(R.id.cl_podhod_value);
        cl_povtor = itemView.findViewById(R.id.cl_povtor);
        cl_povtor_title = itemView.findViewById(R.id.cl_povtor_title);
        cl_povtor_value = itemView.findViewById(R.id.cl_povtor_value);
        cl_ves = itemView.findViewById(R.id.cl_ves);
        cl_ves_title = itemView.findViewById(R.id.cl_ves_title);
        cl_ves_value = itemView.findViewById(R.id.cl_ves_value);
        cl_pm = itemView.findViewById(R.id.cl_pm);
        cl_pm_title = itemView.findViewById(R.id.cl_pm_title);
        cl_pm_value = itemView.findViewById(R.id.cl_pm_value);
        cl_proc_pm = itemView.findViewById(R.id.cl_proc_pm);
        cl_proc_pm_title = itemView.findViewById(R.id.cl_proc_pm_title);
        cl_proc_pm_value = itemView.findViewById(R.id.cl_proc_pm_value);
        main_item_podhod_listview = itemView.findViewById(R.id.main_item_podhod_listview);
        cl_bottom = itemView.findViewById(R.id.cl_bottom);
        // The bottom panel starts collapsed, so the first tap on the top area expands it.
        cl_bottom.setVisibility(View.GONE);
        main_item_ex_title = itemView.findViewById(R.id.main_item_ex_title);
        main_item_ex_field1_value  = itemView.findViewById(R.id.main_item_ex_field1_value);
        main_item_ex_ppm_value = itemView.findViewById(R.id.main_item_ex_ppm_value);
        main_item_ex_field2_value = itemView.findViewById(R.id.main_item_ex_field2_value);
        button_ex_apply = itemView.findViewById(R.id.ex_apply);
        button_ex_ves_p = itemView.findViewById(R.id.ves_p);
        button_ex_ves_m = itemView.findViewById(R.id.ves_m);
        button_ex_povtor_p = itemView.findViewById(R.id.povtor_p);
        button_ex_work_btn = itemView.findViewById(R.id.work_btn);
        button_ex_povtor_m = itemView.findViewById(R.id.povtor_m);
        t_start = itemView.findViewById(R.id.t_start);
        t_auto_txt = itemView.findViewById(R.id.t_auto_txt);
        progressBar = itemView.findViewById(R.id.item_progressBar);
        item_progressbar_background = itemView.findViewById(R.id.item_progressbar_background);
        main_comment = itemView.findViewById(R.id.main_item_comment);
        cl_comment = itemView.findViewById(R.id.cl_comment);
        button_ex_history = itemView.findViewById(R.id.ex_history);
        step_value = itemView.findViewById(R.id.step_value);
        step_value.setOnCreateContextMenuListener(this);
        step_value.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A single tap opens the context menu, which is built by this holder's
                // onCreateContextMenu.
                view.showContextMenu();
            }
        });
        // The weight step defaults to 1.0 and is what the weight + and − buttons add or subtract.
        step_value_double = Double.valueOf(1);

        // скрываем значения - опустошаем
        cl_podhod.setVisibility(View.GONE);
        cl_pm.setVisibility(View.GONE);
        cl_povtor.setVisibility(View.GONE);
        cl_proc_pm.setVisibility(View.GONE);
        cl_ves.setVisibility(View.GONE);

        //list view для подрядов
        main_item_podhod_listview.setVisibility(View.GONE);
        // At most one row of the list can be checked at a time.
        main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        InputFilter[] filterArrayWeight = new InputFilter[1];
        filterArrayWeight[0] = new NumInputFilter(3, 0, 999.0);

        InputFilter[] filterArrayPowerProc = new InputFilter[1];
        filterArrayPowerProc[0] = new NumInputFilter(3, 2, 999.99);

        InputFilter[] filterArrayRepsSumWeight = new InputFilter[1];
        filterArrayRepsSumWeight[0] = new NumInputFilter(5, 0, 99999.0);

        // устанавливаем фильтры ввода

        if (main_item_ex_ppm_value != null) {
            main_item_ex_ppm_value.setFilters(filterArrayWeight);
        }

        if (main_item_ex_field1_value != null) {
            main_item_ex_field1_value.setFilters(filterArrayPowerProc);
        }

        if (main_item_ex_field2_value != null) {
            main_item_ex_field2_value.setFilters(filterArrayRepsSumWeight);
        }

        //отслеживаем изменение в поле веса для пересчёта процента от max
        main_item_ex_field1_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." is treated as empty because Double.valueOf(".") throws
                // NumberFormatException.
                if (!(main_item_ex_field1_value.getText().toString().isEmpty()) && !(main_item_ex_field1_value.getText().toString().equals("."))) {
                    if (!main_item_top_pm_value.getText().toString().isEmpty()) {
                        Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());
                        //пересчитываем процент от max
                        String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString()) / (maxpm / 100)), ctx);

                        main_item_ex_ppm_value.setText(progress);
                    }
                } else {
                    main_item_ex_ppm_value.setText("");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        //кнопки + и - в списке упражнений
        View.OnClickListener ex_pm_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                switch (v.getId()) {
                    case R.id.ves_p:
                        if(!(main_item_ex_field1_value.getText().toString().isEmpty()) && !(main_item_ex_field1_value.getText().toString().equals("."))) {
                            // Weight moves by step_value_double, while reps always move by 1. This
                            // setText also fires the TextWatcher above, which updates the percent
                            // before the block below sets the same value again.
                            main_item_ex_field1_value.setText(fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) + step_value_double));
                            if(!main_item_top_pm_value.getText().toString().isEmpty()) {
                                Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());
                                //пересчитываем процент от max
                                String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString())/(maxpm/100)), ctx);
                                main_item_ex_ppm_value.setText(progress);
                            }
                        } else {
                            // When the field is empty or ".", both + and − set the weight to 1,
                            // not 0.
                            main_item_ex_field1_value.setText("1");
                            if(!main_item_top_pm_value.getText().toString().isEmpty()) {
                                Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());
                                //пересчитываем процент от max
                                String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString())/(maxpm/100)), ctx);
                                main_item_ex_ppm_value.setText(progress);
                            }
                        }
                        break;
                    case R.id.ves_m:
                        if(!(main_item_ex_field1_value.getText().toString().isEmpty()) && !(main_item_ex_field1_value.getText().toString().equals("."))) {
                            main_item_ex_field1_value.setText(fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - step_value_double));
                            // The result is clamped after formatting, so fmt's output must parse
                            // back with Double.valueOf. For example, 0.5 − 1 = −0.5, which becomes
                            // "0".
                            if(Double.valueOf(main_item_ex_field1_value.getText().toString()) <= 0) {main_item_ex_field1_value.setText("0");}
                            if(!main_item_top_pm_value.getText().toString().isEmpty()) {
                                Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());
                                //пересчитываем процент от max
                                String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString())/(maxpm/100)), ctx);
                                main_item_ex_ppm_value.setText(progress);
                            }
                        } else {
                            main_item_ex_field1_value.setText("1");
                            if(!main_item_top_pm_value.getText().toString().isEmpty()) {
                                Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());
                                //пересчитываем процент от max
                                String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString())/(maxpm/100)), ctx);
                                main_item_ex_ppm_value.setText(progress);
                            }
                        }
                        break;
                    case R.id.povtor_p:
                        if(!(main_item_ex_field2_value.getText().toString().isEmpty()) && !(main_item_ex_field2_value.getText().toString().equals("."))) {
                            // Values below 1 snap to 1 instead of being incremented. For example,
                            // 0.5 becomes 1, not 1.5.
                            if(Double.valueOf(main_item_ex_field2_value.getText().toString()) >= 1) {
                                main_item_ex_field2_value.setText(fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1));
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                        } else {
                            main_item_ex_field2_value.setText("1");
                        }
                        break;
                    case R.id.povtor_m:
                        if(!(main_item_ex_field2_value.getText().toString().isEmpty()) && !(main_item_ex_field2_value.getText().toString().equals("."))) {
                            // Reps never drop below 1. For example, 3 becomes 2, while 1 or 0.5
                            // becomes 1.
                            if(Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1) {
                                main_item_ex_field2_value.setText(fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1));
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                        } else {
                            main_item_ex_field2_value.setText("1");
                        }
                        break;
                }
                // This runs after every click routed here, since the switch has no default that
                // returns early.
                ScrollingActivity.hide_fab(false,ctx);
            }
        };


        button_ex_ves_p.setOnClickListener(ex_pm_click);
        button_ex_ves_m.setOnClickListener(ex_pm_click);
        button_ex_povtor_p.setOnClickListener(ex_pm_click);
        button_ex_povtor_m.setOnClickListener(ex_pm_click);

        // нажатие на подход в списке упражнений
        if (cl_main_item_top != null) {
            cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //скрываем/раскрываем нижнюю панель
                    if (cl_bottom.getVisibility()!= View.VISIBLE) {
                        cl_bottom.setVisibility(View.VISIBLE);
                        button_ex_history.setVisibility(View.VISIBLE);
                        ScrollingActivity.hide_fab(false, ctx);
                        ScrollingActivity.fab.hide();
                        ScrollingActivity.fab.setClickable(false);

                    } else {
                        cl_bottom.setVisibility(View.GONE);
                        button_ex_history.setVisibility(View.GONE);
                        ScrollingActivity.fab.show();
                        ScrollingActivity.fab.setClickable(true);


                    }

                }
            });
        }

        // открываем меню элемента, запоминая открытое меню в ScrollingActivity
        main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int openMenuTag;
                // open_recycled_menu_cl is a static field shared by every holder, so it tracks at
                // most one menu across the whole list.
                if (ScrollingActivity.open_recycled_menu_cl != null) {
                    // The cast unboxes the stored layout's tag, so every layout put into
                    // open_recycled_menu_cl needs an Integer tag. A null tag would throw
                    // NullPointerException here.
                    openMenuTag = (Integer) ScrollingActivity.open_recycled_menu_cl.getTag();
                } else {
                    openMenuTag = 0;
                }
                // A menu opens in two cases. Either this layout is GONE and the stored layout's
                // tag is 0 (or nothing is stored), or a different layout is stored and its tag is
                // 1. Every branch here writes tag 0, and the else branch only forgets the stored
                // layout without changing any visibility.
                if (main_item_top_menu_layout.getVisibility() == View.GONE && openMenuTag == 0
                        || ScrollingActivity.open_recycled_menu_cl != null
                        && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && openMenuTag == 1) {
                    main_item_top_menu_layout.setVisibility(View.VISIBLE);
                    // The menu is made visible before the open animation starts, so the animation
                    // plays on a shown view.
                    main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        ScrollingActivity.open_recycled_menu_cl.setTag(0);
                    }
                    main_item_top_menu_layout.setTag(0);
                    ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                } else {
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        ScrollingActivity.open_recycled_menu_cl.setTag(0);
                    }
                    ScrollingActivity.open_recycled_menu_cl = null;
                }
            }
        });

        // Установка текста поля веса - устанавливаем новый PPM
        main_item_ex_field1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    //Проверяем пустое или нет, если пустое ставим ноль
                    if (main_item_ex_field1_value.getText().toString().isEmpty() || main_item_ex_field1_value.getText().toString().equals(".")) {
                        main_item_ex_field1_value.setText("0");
                    }

                    //если max задан - пересчитываем процент
                    if (main_item_top_pm_value.getText() == "" || main_item_top_pm_value.getText().toString().isEmpty()) {
                    } else {
                        Double maxpm = Double.valueOf(main_item_top_pm_value.getText().toString());

                        //пересчитываем процент от max
                        String progress = fmtpm((int) Math.round(Double.valueOf(main_item_ex_field1_value.getText().toString()) / (maxpm / 100)), ctx);
                        main_item_ex_ppm_value.setText(progress);
                    }

                }

            }
        });

        // по кнопке Done на клавиатуре применяем подход
        main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // actionId is not checked, so any editor action from this field triggers apply.
                button_ex_apply.callOnClick();
                // Returning false lets the default handling for the action run after apply.
                return false;
            }
        });

    }



    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

}
}
