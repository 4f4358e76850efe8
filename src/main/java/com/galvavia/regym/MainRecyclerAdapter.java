package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.helpers.ViewUtils;
import com.galvavia.regym.items.ItemListView;
import com.squareup.picasso.Picasso;
import de.hdodenhof.circleimageview.CircleImageView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter for the day's exercise list. It binds weight/reps items, tracks superset frames, and
 * supports dragging and focus changes.
 *
 * Binds workout rows from listItems and draws superset frames from the two position maps. Because
 * holders are recycled, every bind resets each view state it touches.
 *
 * Adapter for the exercise cards of one date's list, which also supports drag reordering through
 * ItemTouchHelperAdapter.
 *
 * Adapter for the main exercise list. It binds each row and handles drag and superset moves
 * through ItemTouchHelperAdapter.
 *
 * Adapter for the workout list of the current ScrollingActivity page. Items are reloaded from the
 * database on most changes, so list order follows the calendar "position" column and groups follow
 * the "superset" column, where 0 means no superset.
 *
 * RecyclerView adapter for the main screen.
 *
 * RecyclerView adapter for the main screen. Each exercise row nests a ListView of sets, backed by
 * PodhodAdapter below.
 *
 * Adapter for the main list. It also receives focus changes and item touch callbacks.
 *
 * Holders read ctx for database access, animations and the floating-button helpers, so it must be
 * set before any holder handles input.
 *
 * RecyclerView adapter that also acts as a focus listener and an ItemTouchHelperAdapter. ctx is
 * read by the holders, so it must be set before any holder listener fires.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    /**
     * These values must match what TitleRecyclerItem.getKind returns. Changing one changes which
     * layout that kind of item receives.
     */
    final private static int TYPE_WEIGHT_REPS = 1;
    final private static int TYPE_BODYWEIGHT_REPS = 2;
    final private static int TYPE_BODYWEIGHT_DURATION = 3;
    final private static int TYPE_CARDIO_DISTANCE_DURATION = 4;
    final private static int TYPE_CARDIO_REPS_DURATION = 5;
    final private static int TYPE_CARDIO_DURATION = 6;
    final private static int TYPE_BODYWEIGHT_REPS_DURATION = 7;

    /**
     * Static, so it holds only the set adapter of the item clicked last across all instances.
     *
     * This is static, so it holds the podhod adapter of the last tapped item across all instances
     * of this adapter.
     *
     * Static field shared by all adapter instances. It holds the set adapter of the last clicked
     * set row.
     *
     * Static and shared by all instances. It holds the adapter of the list whose set was clicked
     * last.
     */
    static PodhodAdapter tempPodhodAdapter;

    private List<TitleRecyclerItem> listItems;
    /**
     * Shared by every holder for database access, animations and the ScrollingActivity helpers.
     */
    private Context ctx;
    private String date_p;
    private OnStartDragListener mDragStartListener; // интерфейс для перемещения упражнений
    private String lang;
    /**
     * When set, the gm picture is shown instead of the exercise picture.
     */
    private final boolean show_photo;

    /**
     * moveSet and moveSetPosition record the superset number and position of the row last
     * long-pressed on its border, before minifySSet runs.
     *
     * Set by a long press on a superset border: the superset number and the row's adapter
     * position.
     *
     * When nonzero, the next clearSet reorders grouped items instead of unmarking lone ones.
     * clearSet always sets it back to 0.
     */
    int moveSet = 0; // номер перемещаемого суперсета

    String moveSetSecondCid = "";

    int moveSetPosition = 0; // позиция перемещаемого упражнения в суперсете

    boolean minify = false;
    /**
     * Full list saved by minifySSet so that respawnSSet can expand each collapsed group again.
     */
    private List<TitleRecyclerItem> normallistItems = new ArrayList<>();
    private List<TitleRecyclerItem> minifylistItems = new ArrayList<>();


    /**
     * Values are adapter positions of the first and last item of each superset; only values are
     * searched here.
     *
     * Values are adapter positions of the top row of each superset.
     *
     * Values are adapter positions of the first row of each superset. They are looked up only by
     * value.
     *
     * Values here are adapter positions of the first row of each superset, so they are searched
     * with containsValue, which scans every entry on each bind.
     *
     * The values are adapter positions: the first and last row of each superset. They are searched
     * with containsValue, so the keys are never used for lookup here.
     *
     * Values are adapter positions of the first (title) and last (bottom) rows of supersets.
     *
     * Superset id to index of its first item. minifySSet keeps only these rows, so call resetMaps
     * whenever listItems changes.
     */
    HashMap<Integer, Integer> superSetsTitleMap; // карта заголовков суперсетов
    /**
     * Values are adapter positions of the bottom row of each superset.
     *
     * Values are adapter positions of the last row of each superset. They are looked up only by
     * value.
     *
     * Values are adapter positions of the last row of each superset. Those rows get the bottom
     * background and a bottom gap.
     *
     * Superset id to index of its last item.
     */
    HashMap<Integer, Integer> superSetsBottomMap; // карта нижних упражнений суперсетов
    /**
     * Superset id to item count. Id 0 counts every item without a superset.
     */
    HashMap<Integer, Integer> superSetsCountMap;

    public int getMoveSet() {
        return moveSet;
    }

    public void setMoveSetPosition(int moveSetPosition) {
        this.moveSetPosition = moveSetPosition;
    }

    /**
     * The list is kept by reference, so drags reorder the caller's list as well.
     */
    MainRecyclerAdapter(List<TitleRecyclerItem> listItems, Context ctx, String date_p, OnStartDragListener mDragStartListener) {
        this.listItems = listItems;
        clearSet(false);
        this.ctx = ctx;
        this.date_p = date_p;
        this.mDragStartListener = mDragStartListener;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.lang = prefs.getString("SELECTED_LANGUAGE", "en");
        // The language is applied here, before any row is inflated, so inflated rows use it.
        setApplicationLanguage(this.lang);
        this.show_photo = prefs.getBoolean("SHOW_PHOTO_ON_MAIN_SCREEN", true);

        // The superset maps are computed once from the items passed in; later changes to the list
        // do not rebuild them.
        superSetsTitleMap = getSupersetsTitleMap();
        superSetsBottomMap = getSuperSetsBottomMap();
        superSetsCountMap = getCountSetItems();

        moveSetSecondCid = "";

        // Margins are converted from dp once and reused for every bound row.
        supersetMarginInPx = ViewUtils.dpToPx(12);
        supersetMarginInPxTop = ViewUtils.dpToPx(12);
    }



    @Override
    public int getItemViewType(int pos) {
        // The item's kind is used directly as the view type. Only the TYPE_ constants below get a
        // real layout.
        int kind = listItems.get(pos).getKind();
        return kind;
    }

    /**
     * Placeholder holder whose view is hidden as soon as it is created, so it takes no space in
     * the list.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
            // Rows of an unknown kind take no space in the list.
            this.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case TYPE_WEIGHT_REPS:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_weigth_reps, parent, false);

                vh = new WeightRepsViewHolder(v1);
                break;

            case TYPE_BODYWEIGHT_REPS:
                View v6 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_bodyweight_training_reps,
                                parent, false);

                vh = new BodyweightRepsViewHolder(v6);
                break;
            case TYPE_BODYWEIGHT_REPS_DURATION:
                View brdv = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_bodyweight_reps_duration,
                                parent, false);

                vh = new BodyWeightRepsDurationViewHolder(brdv);
                break;
            case TYPE_BODYWEIGHT_DURATION:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_bodyweight_training_duration,
                                parent, false);

                vh = new BodyweightDurationViewHolder(v2);
                break;

            case TYPE_CARDIO_DURATION:
                View v7 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_cardio_training_duration,
                                parent, false);

                vh = new CardioDurationViewHolder(v7);
                break;

            case TYPE_CARDIO_DISTANCE_DURATION:
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_cardio_distance_duration,
                                parent, false);

                vh = new CardioDistanceDurationViewHolder(v3);
                break;

            case TYPE_CARDIO_REPS_DURATION:
                View v4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.main_item_cardio_reps_duration,
                                parent, false);

                vh = new CardioRepsDurationViewHolder(v4);
                break;
        }

        // Any kind without a case above gets a hidden empty row instead of a null holder.
        if (vh == null) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_item_empty, parent, false);

            vh = new EmptyHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding follows the same constants as onCreateViewHolder. Empty holders match no case
        // and are left unbound.
        switch (holder.getItemViewType()) {
            case TYPE_WEIGHT_REPS:
                setWeightHolder(holder, position);
                break;
            case TYPE_BODYWEIGHT_REPS:
                setBodyWeightRepsHolder(holder, position);
                break;
            case TYPE_BODYWEIGHT_REPS_DURATION:
                setBodyWeightRepsDurationViewHolder(holder, position);
                break;
            case TYPE_BODYWEIGHT_DURATION:
                setBodyWeighDurationHolder(holder, position);
                break;
            case TYPE_CARDIO_DISTANCE_DURATION:
                setCardioDistanceDurationHolder(holder, position);
                break;
            case TYPE_CARDIO_REPS_DURATION:
                setCardioRepsDurationHolder(holder, position);
                break;

            case TYPE_CARDIO_DURATION:
                setCardioDurationHolder(holder, position);
                break;
        }
    }


    int supersetMarginInPx = 0; // нижний отступ суперсета в пикселях
    int supersetMarginInPxTop = 0; // верхний отступ суперсета в пикселях

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // tell the adapter that the item at fromPosition has been moved to toPosition
        if (fromPosition < this.listItems.size() && toPosition < this.listItems.size()) {
            DataBaseHelper dbHelper = new DataBaseHelper(this.ctx);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // Each step swaps the dragged item with its neighbour, in the list and in the
            // "calendar" table, so it moves one slot per pass. The two rows trade their stored
            // position values, so the set of positions stays the same. Example: rows A, B, C with
            // positions 10, 20, 30, dragged from 0 to 2, become B(10), A(20) and then B(10),
            // C(20), A(30).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    int curr_pos = this.listItems.get(i).getCal_position();
                    int next_pos = this.listItems.get(i + 1).getCal_position();
                    // cv is reused across updates; each put replaces the one "position" key, so
                    // every update writes only that column.
                    cv.put("position", curr_pos);

                    String end_id = this.listItems.get(i + 1).get_cid();
                    this.listItems.get(i + 1).setCal_position(curr_pos);
                    db.update("calendar", cv, BaseColumns._ID + " = ?", new String[]{
                            end_id});

                    cv.put("position", next_pos);
                    String start_id = this.listItems.get(i).get_cid();
                    this.listItems.get(i).setCal_position(next_pos);
                    db.update("calendar", cv, BaseColumns._ID + " = ?", new String[]{
                            start_id});

                    Collections.swap(this.listItems, i, i + 1);
                }
            } else {
                // Mirror of the loop above for an upward drag: the item walks toward toPosition
                // and trades positions with the row before it.
                for (int i = fromPosition; i > toPosition; i--) {
                    int curr_pos = this.listItems.get(i).getCal_position();
                    int next_pos = this.listItems.get(i - 1).getCal_position();
                    cv.put("position", curr_pos);

                    String end_id = this.listItems.get(i - 1).get_cid();
                    this.listItems.get(i - 1).setCal_position(curr_pos);
                    db.update("calendar", cv, BaseColumns._ID + " = ?", new String[]{
                            end_id});

                    cv.put("position", next_pos);
                    String start_id = this.listItems.get(i).get_cid();
                    this.listItems.get(i).setCal_position(next_pos);
                    db.update("calendar", cv, BaseColumns._ID + " = ?", new String[]{
                            start_id});

                    Collections.swap(this.listItems, i, i - 1);
                }
            }
            db.close();

            // After the swaps, fromPosition holds the neighbour that took the dragged item's old
            // slot. When fromPosition equals toPosition no swap runs, and this is the dragged item
            // itself.
            moveSetSecondCid = this.listItems.get(fromPosition).get_cid();
            // Data and stored positions are already updated here, so the notification matches the
            // list's new order.
            notifyItemMoved(fromPosition, toPosition);

            minifylistItems.addAll(listItems);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        if (this.listItems.size() < position) {
            listItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Binds one weight/reps item: header, superset frame, picture, menu actions, work flag, rest
     * timer, set list and comment. Every view state is set here because holders are reused.
     */
    private void setWeightHolder(final RecyclerView.ViewHolder holder, int position)
    {
        TitleRecyclerItem itemC = listItems.get(position);
        final WeightRepsViewHolder wRHolder = (WeightRepsViewHolder) holder;
        wRHolder.main_item_top_title.setText(itemC.get_ex_desc());
        wRHolder.main_item_top_subtitle.setText(itemC.getGm_name());
        wRHolder.button_ex_history.setTag(getItemViewType(position));

        final String ex_id = itemC.get_ex_id();
        final String ex_name = itemC.get_ex_desc();
        final String calendar_id = itemC.get_cid();
        final String gm_id_top = itemC.getParent_gm_id();
        final String gm_id = itemC.get_gm_id();
        final String intens_id = itemC.get_intensity_id();
        final String hexcolor = itemC.getColour_int();
        // A null, empty or "." pm becomes "0" so the parse below does not fail on those; other
        // non-numeric text still throws.
        String pm_raw = (itemC.get_pm() != null && !itemC.get_pm().isEmpty() && !itemC.get_pm().equals(".")) ? itemC.get_pm() : "0";
        // Values below 1 go through fmt; larger ones keep their text.
        final String pm = (Double.parseDouble(pm_raw) < 1) ? fmt(Double.parseDouble(pm_raw)) : pm_raw;
        // This compares text, so have_pm is false only when pm reads exactly "0", "" or ".".
        final boolean have_pm = (!pm.equals("0") && !pm.isEmpty() && !pm.equals("."));
        final boolean have_intens = (!intens_id.equals("0"));
        int adapterPos = wRHolder.getAdapterPosition();
        Drawable background_top = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_top);
        Drawable background_bottom = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_bottom);
        Drawable background_center = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_center);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wRHolder.item_border.getLayoutParams();
        // Clears margins left by an earlier binding before the superset rules set them again.
        params.setMargins(0, 0, 0, 0);
        wRHolder.item_border.requestLayout();

        // Holders are reused, so margins, background and title visibility are set on every bind. A
        // title position gets the top background, and also a top gap unless it is first or follows
        // another superset item.
        if (superSetsTitleMap.containsValue(adapterPos)) {
            wRHolder.item_border.setBackground(background_top);
            wRHolder.superset_title.setVisibility(View.VISIBLE);
            String superset_string = ctx.getString(R.string.superset);
            wRHolder.superset_title.setText(superset_string);
            if (adapterPos == 0) {
                params.setMargins(0, 0, 0, 0); }
            else if (listItems.get(adapterPos-1).getSuperset() < 1){
                params.setMargins(0,supersetMarginInPxTop,0,0);
            }
        } else {
            if (itemC.getSuperset() > 0 ){
                // Inside a superset only the last position gets the bottom background and bottom
                // gap; the rest get the centre background.
                if (superSetsBottomMap.containsValue(adapterPos)) {
                    wRHolder.item_border.setBackground(background_bottom);
                    params.setMargins(0, 0, 0, supersetMarginInPx);
                } else {
                    wRHolder.item_border.setBackground(background_center);
                }
                wRHolder.superset_title.setVisibility(View.GONE);
            } else {
                wRHolder.item_border.setBackground(null);
                wRHolder.superset_title.setVisibility(View.GONE);
            }
        }
        wRHolder.item_border.requestLayout();

        wRHolder.item_border.setTag(itemC.getSuperset());
        wRHolder.item_card.setTag(calendar_id);
        if (have_pm){
            wRHolder.main_item_top_pm_value.setVisibility(View.VISIBLE);
            wRHolder.main_item_top_pm_title.setVisibility(View.VISIBLE);
            wRHolder.main_item_top_pm_value.setText(pm);}
        else{
            wRHolder.main_item_top_pm_title.setVisibility(View.GONE);
            wRHolder.main_item_top_pm_value.setVisibility(View.GONE);
        }
        // The coloured border is only for kind 1 with a colour; Color.parseColor throws on
        // malformed text.
        if (hexcolor != null && itemC.getKind() == 1){
            wRHolder.main_item_top_gm_intens.setBorderColor(Color.parseColor(hexcolor)); }
        else{
            wRHolder.main_item_top_gm_intens.setBorderColor(ctx.getResources().getColor(R.color.gm_row_color));
            wRHolder.main_item_top_gm_image.setBorderWidth(0);
        }
        // show_photo switches to the gm picture. The null test below still checks the exercise
        // picture, even when the gm name is used.
        String pic_name = itemC.get_ex_pic();
        if (show_photo){ pic_name = itemC.get_gmpic(); }

        if (itemC.get_ex_pic() != null) {
            int picResIdEx = ctx.getResources().getIdentifier(pic_name, "drawable", ctx.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; the gm picture is tried
            // next.
            if (picResIdEx != 0 ) {
                Picasso.get()
                        .load(picResIdEx)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(wRHolder.main_item_top_gm_image);
            } else if (itemC.get_gmpic() != null) {
                Picasso.get()
                        .load(ctx.getResources().getIdentifier(itemC.get_gmpic(), "drawable", ctx.getPackageName()))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(wRHolder.main_item_top_gm_image);
            }
        } else if (itemC.get_gmpic() != null){
            Picasso.get()
                    .load(ctx.getResources().getIdentifier(itemC.get_gmpic(), "drawable", ctx.getPackageName()))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(wRHolder.main_item_top_gm_image);
        }

        // One listener serves five views and dispatches on view id; any other id does nothing.
        View.OnClickListener clickbtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.main_item_top_gm_image:
                        Intent ex_info = new Intent(ctx,InfoActivity.class);
                        ex_info.putExtra("ex_id",ex_id);
                        ex_info.putExtra("cid",calendar_id);
                        ex_info.putExtra("date",date_p);
                        ex_info.putExtra("name",ex_name);
                        ex_info.putExtra("gm_id",gm_id);
                        ScrollingActivity.hide_fab(false, ctx);
                        wRHolder.main_item_menu_info.getContext().startActivity(ex_info);
                        break;
                    case R.id.main_item_menu_intens:
                        Intent i = new Intent(ctx,IntensActivity.class);
                        i.putExtra("gm_id", gm_id_top);
                        i.putExtra("c_id", calendar_id);
                        i.putExtra("name",ex_name);
                        ScrollingActivity.hide_fab(false, ctx);
                        wRHolder.main_item_menu_intens.getContext().startActivity(i);
                        break;
                    case R.id.main_item_menu_info:
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow fragm2 = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragm2.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragm2.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_menu_pm:
                        showEditDialog(ex_id, date_p, calendar_id, date_p);
                        ScrollingActivity.hide_fab(false, ctx);
                        break;
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(wRHolder.main_item_menu_delete.getContext());

                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                                // Removes the calendar row and every podhod row under it before
                                // the list changes.
                                dB.delete("calendar", "_id = ?", new String[]{calendar_id});
                                dB.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                dB.close();
                                int position = wRHolder.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position,listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                if (listItems.size() == 1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        View alertView = View.inflate(wRHolder.main_item_menu_delete.getContext(), R.layout.delete_item_window,null);
                        TextView du = alertView.findViewById(R.id.del_item_item);
                        du.setText(ex_name);
                        builder.setView(alertView);
                        builder.create().show();
                        break;
                    default:
                        break;
                }
            }
        };

        wRHolder.main_item_menu_delete.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_pm.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_intens.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_info.setOnClickListener(clickbtn);
        wRHolder.main_item_top_gm_image.setOnClickListener(clickbtn);

        HashSet<String> paymentGroup = new HashSet<>();
        paymentGroup.add("2");
        paymentGroup.add("6");
        paymentGroup.add("11");
        paymentGroup.add("12");
        paymentGroup.add("14");
        paymentGroup.add("30");
        // Items whose parent gm id is outside this set lose the pm and intensity buttons and get
        // the red delete background.
        if ( !paymentGroup.contains(itemC.getParent_gm_id()) ) {
            wRHolder.main_item_menu_delete.setBackground(ctx.getDrawable(R.drawable.menu_info_background_red_round));
            wRHolder.main_item_menu_pm.setVisibility(View.GONE);
            wRHolder.main_item_menu_intens.setVisibility(View.GONE);
        }

        // minify collapses the lower part of every item.
        if (minify){
            wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
        } else {
            wRHolder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        }
        wRHolder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                wRHolder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
                // Returns false, so the long click is not consumed.
                mDragStartListener.onStartDrag(wRHolder);
                return false;
            }
        };
        wRHolder.cl_main_item_top.setOnLongClickListener(longClickListener);

        wRHolder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Records the superset number and position being moved before collapsing it.
                moveSet = itemC.getSuperset();
                moveSetPosition = wRHolder.getAdapterPosition();
                wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
                minifySSet(wRHolder);
                return false;
            }
        });

        wRHolder.button_ex_work_btn.setAlpha(.3f);
        // The tag holds 0 or 1 as an Integer and mirrors calendar.check_work. Inserted sets and
        // timer messages also read it as the work flag.
        if (itemC.getCheck_work() == 0 ){
            wRHolder.button_ex_work_btn.setTag(0);
            wRHolder.button_ex_work_btn.setAlpha((float) 0.3);
        } else {
            wRHolder.button_ex_work_btn.setTag(1);
            wRHolder.button_ex_work_btn.setAlpha((float) 1.0);
        }

        wRHolder.button_ex_work_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on screen and writes it straight to the calendar row.
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    wRHolder.button_ex_work_btn.setAlpha(1f);
                    wRHolder.button_ex_work_btn.setTag(1);
                    Toast toast = Toast.makeText(ctx, R.string.work_podhods,  Toast.LENGTH_LONG);
                    toast.show();
                    DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase dB = dbHelper.getWritableDatabase();
                    ContentValues cv_w = new ContentValues();
                    cv_w.put("check_work",1);
                    dB.update("calendar",cv_w,"_id = ?",new String[]{calendar_id});
                    dB.close();
                } else {
                    wRHolder.button_ex_work_btn.setAlpha(.3f);
                    wRHolder.button_ex_work_btn.setTag(0);
                    DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase dB = dbHelper.getWritableDatabase();
                    ContentValues cv_w = new ContentValues();
                    cv_w.put("check_work",0);
                    dB.update("calendar",cv_w,"_id = ?",new String[]{calendar_id});
                    dB.close();
                }
            }
        });

        if (have_intens) {
            // Null bounds default to 1; non-numeric text throws.
            int podhod_min = (itemC.getPodhod_min() != null) ? Integer.parseInt(itemC.getPodhod_min()) : 1;
            int podhod_max = (itemC.getPodhod_max() != null) ? Integer.parseInt(itemC.getPodhod_max()) : 1;
            String podhod_range = podhod_min + " - " + podhod_max;
            wRHolder.cl_podhod_value.setText(podhod_range);
            int povtor_min = (itemC.getPovtor_min() != null) ? Integer.parseInt(itemC.getPovtor_min()) : 1;
            int povtor_max = (itemC.getPovtor_max() != null) ? Integer.parseInt(itemC.getPovtor_max()) : 1;
            String povtor_range = povtor_min + " - " + povtor_max;
            wRHolder.cl_povtor_value.setText(povtor_range);
            if (have_pm) {
                double pm_int = Double.parseDouble(pm);
                int proc_pm_min = (itemC.getProc_pm_min() != null) ? Integer.parseInt(itemC.getProc_pm_min()) : 1;
                int proc_pm_max = (itemC.getProc_pm_max() != null) ? Integer.parseInt(itemC.getProc_pm_max()) : 1;
                // Weight for a percent is percent * pm / 100, so 80 % of a pm of 120 gives 96.
                double pm_percent = pm_int / 100.0;
                double vessmin = proc_pm_min * pm_percent;
                double vessmax = pm_percent * proc_pm_max;
                // The (int) casts truncate before rounding, so with pm 102.5 and a 70 to 80 %
                // range the weights 71.75 and 82.0 show as "71 - 82".
                String vessrange = Math.round( (int) vessmin) + " - " + Math.round( (int) vessmax);
                wRHolder.cl_ves_value.setText(vessrange);
                String proc_range = proc_pm_min + "% - " + proc_pm_max + "%";
                wRHolder.cl_proc_pm_value.setText(proc_range);

                wRHolder.cl_pm_value.setText(pm);
            }
        }

        wRHolder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        final SharedPreferences.OnSharedPreferenceChangeListener prefriencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

                String current = preferences.getString("TIMER_REST_EXERCISE", "");
                String ex_id = itemC.get_ex_id();
                // The listener reacts only while the timer preference names this exercise. Once it
                // names another one, the listener unregisters itself and resets the bar, so a
                // reused holder stops following the old timer.
                if (current.equals(ex_id)) {

                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int progress = preferences.getInt("TIMER_REST_PROGRESS", 0);
                        wRHolder.progressBar.setProgress(progress);
                        int max = preferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        wRHolder.progressBar.setMax(max);
                    }
                    boolean TIMER_REST_FINISH = preferences.getBoolean("TIMER_REST_FINISH", false);
                    // The finished background needs both the finish flag and this exercise as the
                    // finished one; either alone keeps the progress bar.
                    if (TIMER_REST_FINISH && wRHolder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(ex_id)){
                        wRHolder.item_progressbar_background.setVisibility(View.VISIBLE);
                        wRHolder.progressBar.setVisibility(View.GONE);
                    } else {
                        wRHolder.item_progressbar_background.setVisibility(View.GONE);
                        wRHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    boolean AUTO_ON = preferences.getBoolean("TIMER_REST_AUTO_ON",false);
                    if (AUTO_ON){
                        wRHolder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else {
                        wRHolder.t_auto_txt.setVisibility(View.GONE);
                    }

                } else {
                    wRHolder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    wRHolder.progressBar.setProgress(0);
                    wRHolder.progressBar.setMax(0);
                    wRHolder.item_progressbar_background.setVisibility(View.GONE);
                    wRHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today as year-MM-dd with zero padding, so month 3 day 5 end in "-03-05". It is
        // compared to date_p as text, so both must use this exact format.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                (((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10) ? ("0" + (Calendar.getInstance().get(Calendar.MONTH) + 1)) : String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1))) + "-" +
                ((Calendar.getInstance().get(Calendar.DATE) < 10) ? ("0" + Calendar.getInstance().get(Calendar.DATE)) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Timer controls exist only for the current day's list.
        if (!date_p.equals(today_date) ) {
            wRHolder.t_start.setVisibility(View.GONE);
            wRHolder.t_auto_txt.setVisibility(View.GONE);
        } else {

            String current_timer_exercise = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
            Objects.requireNonNull(current_timer_exercise);
            if (current_timer_exercise.equals(ex_id)) {
                // Only the holder showing the timer's exercise listens for timer progress.
                wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
            } else {
                wRHolder.gSettings.unregisterOnSharedPreferenceChangeListener(prefriencesListener);
            }

            // показ фона завершения на активном таймере
            if (wRHolder.gSettings.getString("TIMER_REST_EXERCISE","").equals(ex_id)) {
                if (wRHolder.gSettings.getBoolean("TIMER_REST_FINISH", false) && wRHolder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(ex_id)) {
                    wRHolder.item_progressbar_background.setVisibility(View.VISIBLE);
                    wRHolder.progressBar.setVisibility(View.GONE);
                } else {
                    wRHolder.item_progressbar_background.setVisibility(View.GONE);
                    wRHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            wRHolder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String crnt_t_id = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
                    boolean crnt_t_started = wRHolder.gSettings.getBoolean("TIMER_REST_STARTED",false);

                    // A start is refused only while a different exercise's timer runs, so pressing
                    // again on the running exercise resends it. Message 4 carries ex id, intensity
                    // type, work flag and intensity id in that order. ex_id and the intensity id
                    // must parse as ints or this throws.
                    if (!crnt_t_started || crnt_t_id.equals(ex_id)){
                        int ex_id1 = Integer.parseInt(ex_id);
                        int[] bundle = {ex_id1, itemC.getIntensity_type(), (int) wRHolder.button_ex_work_btn.getTag(), Integer.parseInt(itemC.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(4, bundle);
                        ScrollingActivity.handler.sendMessage(m);
                        wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
                        // Clears the finish flag so the item shows the progress bar, not the
                        // finished background.
                        wRHolder.gSettings.edit().putBoolean("TIMER_REST_FINISH",false).apply();
                    } else {
                        Toast toast = Toast.makeText(ctx, ctx.getString(R.string.timer_started ), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            // The auto label follows checkAutoTimer for this exercise.
            if (checkAutoTimer(ex_id)){
                wRHolder.t_auto_txt.setVisibility(View.VISIBLE);
            } else {
                wRHolder.t_auto_txt.setVisibility(View.GONE);
            }
        }

        // The history button tag carries the view type set earlier in this bind.
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id,intens_id,ex_id), (int) wRHolder.button_ex_history.getTag(), pm, calendar_id, intens_id,ex_id);
        wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);

        // An item with no sets hides its list.
        if (podhodAdapter.isEmpty()){ wRHolder.main_item_podhod_listview.setVisibility(View.GONE);}

        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv_w = new ContentValues();
                cv_w.put("kg", wRHolder.main_item_ex_field1_value.getText().toString());
                // Empty, "." or below 1 stores 1 repetition and shows 1. Text that is not a whole
                // number makes Integer.valueOf throw. kg is stored as typed, even when empty.
                if (!wRHolder.main_item_ex_field2_value.getText().toString().isEmpty() && !wRHolder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if (Integer.valueOf(wRHolder.main_item_ex_field2_value.getText().toString()) < 1){
                        cv_w.put("povtor", "1");
                        wRHolder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv_w.put("povtor", wRHolder.main_item_ex_field2_value.getText().toString());
                    }
                }else {
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }
                cv_w.put("calendar_id", calendar_id);
                cv_w.put("exercise_id", ex_id);
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    cv_w.put("work", 0);
                } else {
                    cv_w.put("work", 1);
                }
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                dB.insert("podhod", null, cv_w);
                dB.close();
                // The list reloads the new row, then its height and title row are updated for the
                // new count.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(wRHolder.main_item_podhod_listview);
                wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );
                wRHolder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
                String timer_ex = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
                boolean timer_on = wRHolder.gSettings.getBoolean("TIMER_REST_STARTED",false);
                String this_day = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                        (((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10) ? ("0" + (Calendar.getInstance().get(Calendar.MONTH) + 1)) : String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1))) + "-" +
                        ((Calendar.getInstance().get(Calendar.DATE) < 10) ? ("0" + Calendar.getInstance().get(Calendar.DATE)) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
                if (date_p.equals(this_day)) {
                    int to_set = 2;

                    DataBaseHelper dbHelper1 = new DataBaseHelper(ctx);
                    SQLiteDatabase dB1 = dbHelper1.getReadableDatabase();
                    Cursor c1 = dB1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{ex_id});

                    if (c1.getCount() > 0)  {
                        c1.moveToFirst();
                        // to_set starts at 2, so auto start stays off unless the timers row exists
                        // and holds exactly 1.
                        to_set = c1.getInt(0);
                    }
                    c1.close();
                    dB1.close();

                    boolean auto_timer_on = to_set == 1;
                    // An auto timer never replaces another exercise's running timer; the user only
                    // gets the toast. Otherwise message 5 asks the activity to auto-start this
                    // exercise's timer.
                    if (timer_on && !timer_ex.equals(ex_id) && auto_timer_on) {
                        Toast toast = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (auto_timer_on) {
                        int[] bundle = {Integer.parseInt(ex_id), itemC.getIntensity_type(), (int) wRHolder.button_ex_work_btn.getTag(), Integer.parseInt(itemC.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(5, bundle);
                        ScrollingActivity.handler.sendMessage(m);
                        wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
                    }
                }
                if ((!wRHolder.main_item_ex_field1_value.getText().toString().isEmpty() && !wRHolder.main_item_ex_field1_value.getText().toString().equals(".")) && !wRHolder.main_item_top_pm_value.getText().toString().isEmpty()) {
                    Double pm = Double.valueOf(wRHolder.main_item_top_pm_value.getText().toString());
                    // Percent of pm for the entered weight, truncated: 90 at a pm of 120 is 90 /
                    // 1.2 = 75, shown as "75% " plus the one_pm label. pm is read back from the
                    // header text, not from the pm local.
                    String new_ppm_value = fmt( (int) ( Double.valueOf(wRHolder.main_item_ex_field1_value.getText().toString()) / (pm / 100.0) ) ) + "% "+ ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }
            }
        };
        wRHolder.button_ex_apply.setOnClickListener(ex_apply_new);

        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues cv_w = new ContentValues();
                cv_w.put("kg", wRHolder.main_item_ex_field1_value.getText().toString());
                if (wRHolder.main_item_ex_field2_value.getText().toString().isEmpty())
                {
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }
                else if (Integer.valueOf(wRHolder.main_item_ex_field2_value.getText().toString()) < 1){
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }else{
                    cv_w.put("povtor", wRHolder.main_item_ex_field2_value.getText().toString());
                }
                cv_w.put("calendar_id", calendar_id);
                cv_w.put("exercise_id", ex_id);
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    cv_w.put("work", 0);
                } else {
                    cv_w.put("work", 1);
                }
                // Updates the row picked through the popup edit; afterwards the apply button goes
                // back to inserting new sets.
                String spodhod_id = wRHolder.checked_podhod_id;
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                dB.update("podhod", cv_w,"_id = ?",new String[]{spodhod_id});
                dB.close();
                podhodAdapter.notifyDataSetInvalidated();
                wRHolder.button_ex_apply.setImageResource(R.drawable.item_apply);
                wRHolder.button_ex_apply.setOnClickListener(ex_apply_new);
                wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
                if (wRHolder.main_item_ex_field1_value.getText().length() > 0 && wRHolder.main_item_top_pm_value.getText().length() > 0) {
                    Double pm = Double.valueOf(wRHolder.main_item_top_pm_value.getText().toString());
                    String new_ppm_value = fmt( (int) ( Double.valueOf(wRHolder.main_item_ex_field1_value.getText().toString()) / (pm / 100.0) ) ) + "% " + ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }
            }
        };

        final View.OnClickListener history_listener = view -> {
            FragmentHistoryItem dialogFragmentHistoryItem = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, intens_id, ex_id, 1, pm);
            dialogFragmentHistoryItem.show(ScrollingActivity.fm, ex_id);
        };

        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list view tag holds the id of the row clicked last, and the checked position
                // gives its values.
                String cp_id = wRHolder.main_item_podhod_listview.getTag().toString();
                PodhodItem po = (PodhodItem) wRHolder.main_item_podhod_listview.getAdapter().getItem(wRHolder.main_item_podhod_listview.getCheckedItemPosition());
                wRHolder.main_item_ex_field1_value.setText(fmt(po.kg));
                wRHolder.main_item_ex_field2_value.setText(String.valueOf(po.povtor));
                if (!pm.equals("0")) {
                    // This rounds where the apply handlers truncate: 95 at a pm of 120 is 79.17,
                    // shown as 79.
                    String new_ppm_value = (int) Math.round( po.kg / (Double.valueOf(pm) / 100.0) ) + "% "+ ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }

                wRHolder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                wRHolder.button_ex_apply.setOnClickListener(ex_apply_edit);
                wRHolder.checked_podhod_id = cp_id;
                wRHolder.cl_bottom.setVisibility(View.VISIBLE);
                // Restores the work toggle from the chosen set, so saving the edit keeps that
                // set's flag.
                if (po.work > 0 ){
                    wRHolder.button_ex_work_btn.setAlpha(1f);
                    wRHolder.button_ex_work_btn.setTag(1);
                } else {
                    wRHolder.button_ex_work_btn.setAlpha(.3f);
                    wRHolder.button_ex_work_btn.setTag(0);
                }
            }
        };
        View.OnClickListener button_delete = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(wRHolder.main_item_menu_delete.getContext());

                builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                        SQLiteDatabase dB = dbHelper.getWritableDatabase();

                        dB.delete("podhod","_id = ?",new String[] {wRHolder.main_item_podhod_listview.getTag().toString()});
                        dB.close();
                        PodhodAdapter pAdapter = (PodhodAdapter) wRHolder.main_item_podhod_listview.getAdapter();
                        pAdapter.notifyDataSetInvalidated();
                        wRHolder.main_item_podhod_listview.setAdapter(pAdapter);
                        wRHolder.button_ex_history.setVisibility(View.VISIBLE);
                        lv_set_height(wRHolder.main_item_podhod_listview);
                        wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );
                        if (wRHolder.main_item_podhod_listview.getCount() == 0){
                            wRHolder.main_item_podhod_listview.setVisibility(View.GONE);
                            wRHolder.button_ex_history.setVisibility(View.GONE);
                        } else {
                            wRHolder.button_ex_history.setVisibility(View.VISIBLE);
                        }
                        ScrollingActivity.tonnage_refresh(ctx);
                    }
                });
                builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });

                View alertView = View.inflate(wRHolder.main_item_menu_delete.getContext(), R.layout.delete_podhod_window,null);

                builder.setView(alertView);
                builder.create().show();
            }
        };

        wRHolder.getLastPodhodValue(ex_id, Double.parseDouble(pm));
        lv_set_height(wRHolder.main_item_podhod_listview);
        wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );

        wRHolder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked row id on the list view for the edit handler.
                // tempPodhodAdapter keeps this item's set adapter reachable for the popup.
                wRHolder.main_item_podhod_listview.setTag(view.getTag());

                String podhod_id = view.getTag().toString();
                tempPodhodAdapter = podhodAdapter;
                MainRecyclerAdapter.this.showItemPopupMenu(view, podhod_id, button_edit);
            }
        });

        // Comment views start visible, and an empty comment then hides only the text.
        wRHolder.cl_comment.setVisibility(View.VISIBLE);
        wRHolder.main_comment.setVisibility(View.VISIBLE);
        String comment = itemC.getComment();
        if (comment != null && !comment.isEmpty()) {
            wRHolder.main_comment.setText(comment);
            wRHolder.cl_comment.setVisibility(View.VISIBLE);
            wRHolder.main_comment.setVisibility(View.VISIBLE);
        } else {
            wRHolder.main_comment.setText(comment);
            wRHolder.main_comment.setVisibility(View.GONE);
        }

        View.OnClickListener comment_listen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow fragm2 = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "",true, calendar_id);
                fragm2.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragm2.show(ScrollingActivity.fm, "t1");
            }
        };

        wRHolder.button_ex_history.setOnClickListener(history_listener);
        wRHolder.main_comment.setOnClickListener(comment_listen);
        // The history button starts hidden on every bind.
        wRHolder.button_ex_history.setVisibility(View.GONE);

    }

    /**
     * This method binds a bodyweight reps exercise to its viewholder
     * @param mainViewHolder holder of the row
     * @param position position of the row in the list
     */
    private void setBodyWeightRepsHolder(final RecyclerView.ViewHolder mainViewHolder, final int position) {
        // This holder for bodyweight exercise

        final TitleRecyclerItem item = listItems.get(position);

        final BodyweightRepsViewHolder holder = (BodyweightRepsViewHolder) mainViewHolder; // creates reference to the viewholder child class

        holder.main_item_top_title.setText(item.get_ex_desc()); // sets the top item title

        holder.main_item_top_subtitle.setText(item.getGm_name()); // sets the top item subtitle

        // The tag carries this row's view type for the history button.
        holder.button_ex_history.setTag(getItemViewType(position)); // устанавливаем тэг, равный типу элемента, у кнопки просмотра истории

        // начинаем собирать данные, необходимые для последующего открытия фрагмента CommentWindow
        final String exercise_id = item.get_ex_id(); // id упражнения
        final String exercise_name = item.get_ex_desc(); // имя упражнения
        final String calendar_id = item.get_cid(); // id строки в таблице calendar
        final String parent_gm_id = item.getParent_gm_id(); // id главной группы мышц
        final String gm_id = item.get_gm_id(); // id группы мышц
        final int kind = item.getKind(); // тип упражнения
        final int position_in_card = holder.getAdapterPosition(); // позиция упражнения в списке

        final Drawable background_set_top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top); // background верхнего упражнения в суперсете
        final Drawable background_set_center = holder.itemView.getContext().getDrawable(R.drawable.background_set_center); // background центрального упражнения в суперсете
        final Drawable background_set_bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom); // background нижнего упражнения в суперсете

        // The holder may be recycled from a superset row, so its margins are reset to zero before
        // the superset branch below sets them again. Without this reset, an old top or bottom
        // margin would stay on a plain row.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();

        // defines the position of current exercise in supersets sets
        if (superSetsTitleMap.containsValue(position_in_card)) {
            // if current exercise is top exercise in superset
            holder.item_border.setBackground(background_set_top);
            holder.superset_title.setVisibility(View.VISIBLE);

            String superset = ctx.getString(R.string.superset);
            holder.superset_title.setText(superset);

            if (position_in_card == 0) {
                // если это первое упражнение в списке
                params.setMargins(0, 0, 0, 0);
            } else if (listItems.get(position_in_card - 1).getSuperset() < 1) {
                // если предыдущее упражнение не суперсетовое
                params.setMargins(0, supersetMarginInPxTop, 0, 0);
            }
        } else {
            // A superset number above zero marks the row as part of a superset. Zero or a negative
            // value counts as no superset, matching the "< 1" test used for the previous row.
            if (item.getSuperset() > 0) { // if current exercise is a part of superset
                if (superSetsBottomMap.containsValue(position_in_card)) {
                    // если текущее упражнение нижнее в суперсете
                    holder.item_border.setBackground(background_set_bottom);
                    params.setMargins(0, 0, 0, supersetMarginInPx); // в нижней позиции суперсета
                } else {
                    holder.item_border.setBackground(background_set_center);
                }

                holder.superset_title.setVisibility(View.GONE);
            } else {
                // The background is cleared explicitly so a recycled holder does not keep a
                // superset frame.
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        holder.item_border.requestLayout();

        // The tag carries the row's superset number, or 0 and below for none.
        holder.item_border.setTag(item.getSuperset()); // superset position id

        holder.item_card.setTag(calendar_id); // устанавливаем тэг с id строки в таблице calendar

        // sets the correct exercise image
        String gm_pic; // название значка
        int iconResID = 0; // id значка
        gm_pic = item.get_ex_pic(); // get exercises_pic icon from database
        // When show_photo is set, the muscle group icon name replaces the exercise one, but the
        // null check that follows still tests the exercise picture.
        if (show_photo) {
            gm_pic = item.get_gmpic(); // get muscle_group icon
        }
        if (item.get_ex_pic() != null) {
            iconResID = (ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName())); // id значка из пакета R.drawable
            // getIdentifier returns 0 when no drawable has that name. In that case the muscle
            // group icon is tried instead.
            if (iconResID != 0) // если значок найден
                 Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            else {
                gm_pic = item.get_gmpic(); // get muscle_group icon
                if (gm_pic != null) {
                    iconResID = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                    Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        }else {
            gm_pic = item.get_gmpic(); // get muscle_group icon
            if (gm_pic != null) {
                iconResID = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        // Listeners
        View.OnClickListener from_menu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_info: // при нажатии на кнопку информации

                        // The adapter is stored in a static field before the comment window opens.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();

                        CommentWindow fragment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragment.show(ScrollingActivity.fm, "t1");
                        break;

                    case R.id.main_item_menu_delete: // при нажатии на иконку удаления
                        AlertDialog.Builder builder = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());

                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase(); // create DB connection

                                        // The calendar row and all podhod rows with the same
                                        // calendar_id are deleted on one connection, so no sets
                                        // are left pointing at the removed exercise.
                                        db.delete("calendar", "_id = ?", new String[]{calendar_id}); // удаляем из таблицы calendar упражнение
                                        db.delete("podhod", "calendar_id = ?", new String[]{calendar_id}); // удаляем все подходы с таким же calendar_id из таблицы podhod

                                        db.close(); // закрываем DB connection

                                        // The position is read when the dialog is confirmed, not
                                        // taken from the bound position, because earlier removals
                                        // may have shifted this row.
                                        int removedPosition = holder.getAdapterPosition(); // получаем позицию текущего элемента

                                        notifyItemRemoved(removedPosition); // сообщаем адаптеру об удалении элемента
                                        listItems.remove(removedPosition); // удаляем элемент из адаптера
                                        notifyItemRangeChanged(removedPosition, listItems.size()); // информируем RecycleView, что необходимо обновить адаптер

                                        MainRecyclerAdapter.this.notifyDataSetChanged();

                                        clearSet(true); // очищаем суперсеты
                                        // обновляем массив объемов подходов
                                        ScrollingActivity scr = new ScrollingActivity();
                                        scr.body_refresh();

                                        // The FAB is shown again only when exactly one row remains
                                        // after the removal.
                                        if (listItems.size() == 1) { // если в списке остался один элемент
                                            // показываем FAB
                                            ScrollingActivity.fab.show();
                                            ScrollingActivity.fab.setClickable(true);
                                        }
                                    }
                                });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                        View dialogLayout = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView deleting_item = dialogLayout.findViewById(R.id.del_item_item);
                        deleting_item.setText(exercise_name);

                        builder.setView(dialogLayout);
                        builder.create().show();

                        break;

                    case R.id.main_item_top_gm_image: // показываем описание упражнения

                        Intent intent;
                        intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);

                        ScrollingActivity.hide_fab(false, ctx);

                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                }

            }
        };

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() { // при долгом нажатии на верхнюю часть элемента
            @Override
            public boolean onLongClick(View view) {

                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);

                mDragStartListener.onStartDrag(holder);

                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                // Returning false leaves the long click unconsumed. The drag has already been
                // started and the bottom part collapsed.
                return false;
            }
        };

        View.OnLongClickListener onSetLongClickListener = new View.OnLongClickListener() { // при долгом нажатии на суперсет
            @Override
            public boolean onLongClick(View view) {
                // The superset number and current position are recorded before the superset is
                // shrunk for dragging.
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();

                // сжимаем суперсет перед перетаскиванием
                minifySSet(holder);

                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        };

        holder.main_item_menu_delete.setOnClickListener(from_menu);
        holder.main_item_menu_info.setOnClickListener(from_menu);
        holder.main_item_top_gm_image.setOnClickListener(from_menu);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        holder.cl_main_item_top.setOnLongClickListener(onLongClickListener);
        holder.item_border.setOnLongClickListener(onSetLongClickListener);

        // настраиваем таймер отдыха
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // задаём слушатель изменений настроек
        SharedPreferences.OnSharedPreferenceChangeListener timer_change;
        // The listener reacts only while the running timer belongs to this row's exercise. Once
        // TIMER_REST_EXERCISE names another exercise, it unregisters itself and resets the bar, so
        // a holder later bound to a different exercise stops following the old timer.
        timer_change = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                String exid = item.get_ex_id();
                String timerRestExercise = prefs.getString("TIMER_REST_EXERCISE", "");

                if (timerRestExercise.equals(exid)) {
                    // Progress and maximum change only when TIMER_REST_PROGRESS is the changed
                    // key. Every other key change only refreshes the finished and auto-start
                    // indicators.
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int newProgress = prefs.getInt("TIMER_REST_PROGRESS", 0);
                        // Обновление ProgressBar
                        holder.progressBar.setProgress(newProgress);

                        int newTotalTime = prefs.getInt("TIMER_REST_TOTAL_TIME", 0);
                        // Обновление максимального времени для ProgressBar
                        holder.progressBar.setMax(newTotalTime);
                    }

                    boolean timerFinished = prefs.getBoolean("TIMER_REST_FINISH", false);
                    String timerFinishedExercise = holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0"); // exercise_id

                    // The finished background replaces the bar only when the finish flag is set
                    // and the finished exercise id matches this row. Otherwise the bar stays
                    // visible.
                    if (timerFinished && timerFinishedExercise.equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    if (prefs.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else holder.t_auto_txt.setVisibility(View.GONE);

                } else {
                    // "this" is the same object that was registered, so it really removes itself.
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);

                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // This builds the date as year-month-day with month and day padded to two digits.
        // Calendar.MONTH is zero-based, so month index 2 becomes "03", and day 5 becomes "05". The
        // timer controls below appear only when date_p equals this string exactly, so date_p must
        // use the same padded form.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" +
                (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10 ? "0" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        // Timer controls exist only for today's date. On any other date the start button and the
        // auto label are hidden.
        if (date_p.equals(today_date)) { // если день - текущий, то устанавливаем настройки таймера
            // слушаем настройки, только если таймер запущен для этого упражнения
            String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            // Each bind creates a new timer_change object. Unregistering here removes only this
            // new instance, not a listener registered during an earlier bind of the same holder.
            // Unregistering a listener that was never registered has no effect.
            if (timerRestExercise.equals(exercise_id)) {
                holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(timer_change);
            }

            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false)
                        && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) { // если таймер этого упражнения завершён
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // кнопка запуска таймера отдыха
            View.OnClickListener start_t_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");

                    // Only one rest timer may run at a time. Pressing start on a different
                    // exercise while one runs just shows a toast. Pressing it on the exercise that
                    // owns the timer sends the start message again.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !timerRestExercise.equals(exercise_id)) {
                        // если запущен другой таймер отдыха в другом упражнении
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else {
                        // вводим таймер
                        int[] args = new int[4];

                        // The message payload is a four-int array: exercise id, intensity type, a
                        // fixed 0, and intensity id. Both ids go through Integer.parseInt, so a
                        // non-numeric id throws NumberFormatException. A manual start sends what
                        // 4; auto start below sends what 5.
                        args[0] = Integer.parseInt(exercise_id);
                        args[1] = item.getIntensity_type();
                        args[2] = 0;
                        args[3] = Integer.parseInt(item.get_intensity_id());

                        Message message = ScrollingActivity.handler.obtainMessage(4, args);

                        ScrollingActivity.handler.sendMessage(message);

                        // The listener is registered before TIMER_REST_FINISH is cleared, so it is
                        // already attached when that key changes and can hide the finished
                        // background.
                        holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };

            holder.t_start.setOnClickListener(start_t_listener);

            if (checkAutoTimer(exercise_id)) holder.t_auto_txt.setVisibility(View.VISIBLE);
            else holder.t_auto_txt.setVisibility(View.GONE);
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id, "0", exercise_id), kind, "0", calendar_id, "0", exercise_id);// создание адаптера для списка подходов и установка его для ListView
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);

        // An adapter with no rows hides the list. This bind never makes it visible again; that
        // happens only after a new row is added.
        if (podhodAdapter.isEmpty()) holder.main_item_podhod_listview.setVisibility(View.GONE);

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // при нажатии на галочку добавления нового подхода
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                ContentValues cv_update = new ContentValues();
                // An empty entry or a lone "." becomes 1 repetition. Any value below 1, such as
                // "0" or "0.5", is also raised to 1. Other text is stored exactly as typed, so
                // "2.5" is saved as "2.5".
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) { // прверка корректности ввода
                    cv_update.put("povtor", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) { // приверка корректности количества повторений
                        cv_update.put("povtor", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());
                }

                cv_update.put("calendar_id", calendar_id); // calendar_id
                cv_update.put("exercise_id", exercise_id); // exercise id
                // Both new and edited podhod rows are always written with work set to 0.
                cv_update.put("work", 0); // является ли подход рабочим или разминочным

                SQLiteDatabase db2 = new DataBaseHelper(ctx).getWritableDatabase();
                db2.insert("podhod", null, cv_update); // вносим данные в базу
                db2.close();

                podhodAdapter.notifyDataSetInvalidated(); // update adapter for listview
                lv_set_height(holder.main_item_podhod_listview); // set new height
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0); // display title, if it contains items
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE); // displays listview
                // обновляем массив объемов подходов
                ScrollingActivity scr = new ScrollingActivity();
                scr.body_refresh();

                ScrollingActivity.tonnage_refresh(ctx);

                // получаем текущее состояние таймера
                String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timerStarted = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                        (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" +
                        (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10 ? "0" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

                if (date_p.equals(today_date)) { // если день - текущий
                    SQLiteDatabase db_timer = new DataBaseHelper(ctx).getReadableDatabase();
                    Cursor c_timer = db_timer.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    boolean autostart;
                    // The default of 2 stands for "no timers row". Only a stored value of 1 turns
                    // auto-start on; anything else leaves it off.
                    int auto_start = 2;

                    if (c_timer.getCount() > 0) {
                        c_timer.moveToFirst();
                        auto_start = c_timer.getInt(0);
                    }
                    c_timer.close();

                    db_timer.close();

                    if (auto_start == 1) autostart = true;
                    else autostart = false;

                    // With auto-start on and another exercise's timer running, only a toast is
                    // shown. With auto-start off, nothing happens either way.
                    if (timerStarted && !timerRestExercise.equals(exercise_id) && autostart) { // если запущен какой-то таймер, но это не таймер текущего упражнения и включена функция автостарта
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else { // иначе, если включен автостарт, запускаем таймер
                        if (autostart) {
                            int[] args = new int[4];

                            args[0] = Integer.parseInt(exercise_id);
                            args[1] = item.getIntensity_type();
                            args[2] = 0;
                            args[3] = Integer.parseInt(item.get_intensity_id());

                            Message message = ScrollingActivity.handler.obtainMessage(5, args);

                            ScrollingActivity.handler.sendMessage(message);

                            holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // при нажатии на кнопку сохранения редактируемого подхода
                // получаем новое значение
                ContentValues cv_update = new ContentValues();
                cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());

                if (holder.main_item_ex_field2_value.getText().toString().isEmpty()) {
                    cv_update.put("povtor", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                else {
                    // This path parses with Integer.valueOf, unlike the Double.valueOf in the add
                    // path. A decimal entry such as "2.5" throws NumberFormatException here.
                    if (Integer.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv_update.put("povtor", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());
                }

                cv_update.put("calendar_id", calendar_id);
                cv_update.put("exercise_id", exercise_id);
                cv_update.put("work", 0);
                // The podhod id comes from the list view tag, which is set only when a list item
                // is tapped. Edit mode must therefore be entered through the item popup first.
                String temp_podhod_id = holder.main_item_podhod_listview.getTag().toString();

                SQLiteDatabase db2 = new DataBaseHelper(ctx).getWritableDatabase();
                db2.update("podhod", cv_update, "_id = ?", new String[]{temp_podhod_id});
                db2.close();

                podhodAdapter.notifyDataSetInvalidated();

                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                // After saving, the button returns to add mode with its add icon and listener.
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                holder.button_ex_history.setVisibility(View.VISIBLE);
                // обновляем массив объемов подходов
                ScrollingActivity scr = new ScrollingActivity();
                scr.body_refresh();

                ScrollingActivity.tonnage_refresh(ctx);
            }
        }; // end of ex_apply_edit

        View.OnClickListener button_edit = new View.OnClickListener() { // переход к редактированию подхода с помощью кнопки редактирования
            @Override
            public void onClick(View view) {
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();

                ItemListView lv_temp = holder.main_item_podhod_listview;
                // This relies on the list having a checked item, whose adapter entry must be a
                // PodhodItem.
                int position_item = lv_temp.getCheckedItemPosition();
                PodhodItem podhod_temp = (PodhodItem) lv_temp.getAdapter().getItem(position_item);

                int future_povtor = podhod_temp.povtor;
                holder.main_item_ex_field2_value.setText(String.valueOf(future_povtor));

                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);

                holder.checked_podhod_id = podhod_id;

                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        }; // end of button_edit

        holder.getLastPodhodValue(exercise_id);

        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder.main_item_podhod_listview.setTag(view.getTag());
                String temp_podhod_id = view.getTag().toString();

                tempPodhodAdapter = podhodAdapter;

                showItemPopupMenu(view, temp_podhod_id, button_edit);
            }
        });

        holder.cl_comment.setVisibility(View.VISIBLE); // displays comment
        holder.main_comment.setVisibility(View.VISIBLE); // displays comment
        String exercise_comment = item.getComment(); // get comment for current exercise
        // A null or empty comment hides only the text. cl_comment was made visible above and stays
        // visible.
        if (exercise_comment == null || exercise_comment.isEmpty()) { // if comment is null or empty
            holder.main_comment.setText(exercise_comment);
            holder.main_comment.setVisibility(View.GONE);
        } else {
            holder.main_comment.setText(exercise_comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }

        holder.button_ex_history.setOnClickListener(v -> {
           FragmentHistoryItem fragmentHistoryItem = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, kind, "0");
           fragmentHistoryItem.show(ScrollingActivity.fm, exercise_id);
        });

        View.OnClickListener comm_click_list = new View.OnClickListener() { // при нажатии на поле с комменатрием, запускается окно с его редактированием
            @Override
            public void onClick(View view) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();

                CommentWindow fragment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.show(ScrollingActivity.fm, "t1");
            }
        };
        holder.main_comment.setOnClickListener(comm_click_list); // прописываем слушатль для комментария
        // The history button starts hidden on every bind. Only a completed edit shows it again.
        holder.button_ex_history.setVisibility(View.GONE);
    }

    /**
     * Binds a row of the bodyweight-duration type: superset frame, image, item menu, rest timer,
     * set list, input field and notes. Every listener captures this holder and item, and is
     * replaced on the next bind.
     */
    private void setBodyWeighDurationHolder(RecyclerView.ViewHolder holder1, int position) {
        TitleRecyclerItem item = listItems.get(position);
        final BodyweightDurationViewHolder holder = (BodyweightDurationViewHolder) holder1;
        //надо конкретно для этого типа поставить разметку
        int holderPosition = holder.getAdapterPosition();
        final Drawable d = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable d1 = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable d2 = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        // Holders are recycled, so margins are reset before the superset branches set them.
        // Without this, a top or bottom gap from an earlier binding would stay on an unrelated
        // row.
        layoutParams.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();

        // The superset maps are checked by value, and their values are adapter positions. The
        // lookup uses holder.getAdapterPosition(), while the item itself comes from the position
        // argument.
        if (superSetsTitleMap.containsValue(holderPosition)) {
            holder.item_border.setBackground(d);
            holder.superset_title.setVisibility(View.VISIBLE);
            String superset_txt = ctx.getString(R.string.superset);
            holder.superset_title.setText(superset_txt);
            // The first row of a superset gets a top gap only when the row above is not itself in
            // a superset. Position 0 has no row above, so it never gets one.
            if (holderPosition == 0)
                layoutParams.setMargins(0, 0, 0, 0);
            else if (listItems.get(holderPosition - 1).getSuperset() < 1)
                layoutParams.setMargins(0, supersetMarginInPxTop, 0, 0);

        }
        else if (item.getSuperset() > 0) {
            // A row whose position is a value in superSetsBottomMap closes the superset. It gets
            // the bottom frame and the bottom margin, and every other superset row gets the centre
            // frame.
            if (superSetsBottomMap.containsValue(holderPosition)) {
                holder.item_border.setBackground(d2);
                layoutParams.setMargins(0, 0, 0, supersetMarginInPx);
            }
            else
                holder.item_border.setBackground(d1);
            holder.superset_title.setVisibility(View.GONE);
        }
        else {
            // Rows outside a superset clear the frame left by a recycled holder.
            holder.item_border.setBackground(null);
            holder.superset_title.setVisibility(View.GONE);
        }
        holder.item_border.requestLayout();
        // The frame's tag carries this row's superset number.
        holder.item_border.setTag(item.getSuperset());
        //setting item data
        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());
        // The history button's tag carries this row's view type.
        holder.button_ex_history.setTag(getItemViewType(position));

        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        final String parent_gm_id = item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        final int item_kind = item.getKind();
        String img_url = item.get_ex_pic();
        if (show_photo)
            img_url = item.get_gmpic();
        // The card's tag carries the calendar_id of this row.
        holder.item_card.setTag(calendar_id); //save calendar_id

        // getIdentifier returns 0 when no drawable has that name. In that case the gm picture is
        // tried instead. When show_photo is set, img_url already holds the gm picture name.
        if (item.get_ex_pic() != null) {
            int drawable_img = ctx.getResources().getIdentifier(img_url, "drawable", ctx.getPackageName());
            if (drawable_img != 0)
                Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            else
            {
                if (item.get_gmpic() != null) {
                    String img_url1 = item.get_gmpic();
                    drawable_img = ctx.getResources().getIdentifier(img_url1, "drawable", ctx.getPackageName());
                    Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        } else {
            if (item.get_gmpic() != null) {
                String img_url1 = item.get_gmpic();
                int drawable_img = ctx.getResources().getIdentifier(img_url1, "drawable", ctx.getPackageName());
                Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        View.OnClickListener top_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case (R.id.main_item_menu_delete): {
                        AlertDialog.Builder builderDeleteDialog = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());

                        builderDeleteDialog.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        DataBaseHelper dbh = new DataBaseHelper(ctx);
                                        SQLiteDatabase db = dbh.getWritableDatabase();
                                        // The calendar row and every podhod row that points to it
                                        // are deleted together by calendar_id.
                                        db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                        db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                        db.close();
                                        // The position is read when the click happens, not when
                                        // the row is bound, because rows can be dragged or removed
                                        // after binding.
                                        int deletedPosition = holder.getAdapterPosition();
                                        notifyItemRemoved(deletedPosition);
                                        listItems.remove(deletedPosition);
                                        notifyItemRangeChanged(deletedPosition, listItems.size());
                                        notifyDataSetChanged();
                                        clearSet(true);
                                        new ScrollingActivity().body_refresh();
                                        // Once only one row is left, the floating button is shown
                                        // and made clickable again.
                                        if (listItems.size() == 1) {

                                            ScrollingActivity.fab.show();
                                            ScrollingActivity.fab.setClickable(true);
                                        }
                                    }
                                });
                        builderDeleteDialog.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                        View dialogView = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView delete_item_tw = (TextView) dialogView.findViewById(R.id.del_item_item);
                        delete_item_tw.setText(exercise_name);
                        builderDeleteDialog.setView(dialogView);
                        AlertDialog delete_menu_dialog = builderDeleteDialog.create();
                        delete_menu_dialog.show();
                        break;
                    }
                    case (R.id.main_item_menu_info): {
                        // This adapter is published through a static field before the comment
                        // window opens.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter(); //Справочная
                        CommentWindow mb = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        mb.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                        mb.show(ScrollingActivity.fm, "t1");
                        break;
                    }
                    case (R.id.main_item_top_gm_image): {
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                    }
                }
            }
        };
        holder.main_item_menu_delete.setOnClickListener(top_listener);
        holder.main_item_menu_info.setOnClickListener(top_listener);
        holder.main_item_top_gm_image.setOnClickListener(top_listener);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        //drag and drop
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Вызываем метод для старта перетаскивания
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                // Returning false leaves the long click unconsumed. The bottom panel is hidden
                // while the row is being dragged.
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //если суперсет
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //запомним что двигаем, а потом как отпускаем, смотрим что где и надо ли ставить/убирать за ним суперсет
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();
                // Starts the superset move from the current position. moveSet and moveSetPosition
                // keep the starting state until the drop.
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);

                return false;
            }
        });

        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // This listener reacts only while TIMER_REST_EXERCISE names this row's exercise. Once
        // another exercise or none is named, it unregisters itself and resets the progress bar to
        // empty.
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String current_exercise_id = item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE", "").equals(current_exercise_id)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int timer_progress = sharedPreferences.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(timer_progress);
                        int timer_total_progress = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(timer_total_progress);
                    }
                    //прозваниваем, что к чему
                    if (sharedPreferences.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        //рисуем зеленую раму, если закончился и что-то писалось противоположное
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else
                        holder.t_auto_txt.setVisibility(View.GONE);
                } else {
                    //убрали! было ли
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    //нарисовать как было
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to match the
        // yyyy-MM-dd form of date_p. For example, month index 2 and day 5 give "-03-05". The timer
        // controls below appear only when date_p matches this string exactly.
        String todays_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-"
                + ((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-"
                + ((Calendar.getInstance().get(Calendar.DATE)) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Rest-timer controls exist only on today's page. On any other date, the start button and
        // the auto label are hidden.
        if (date_p.equals(todays_date)) {
            String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (timer_exercise.equals(exercise_id))
                holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
            else
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(listener);
            //проверка на финишировавший таймер
            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                //рисуем зеленую раму, если закончился и что-то писалось противоположное
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            //init listeners
            View.OnClickListener t_start_listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A timer already running for a different exercise blocks a manual start.
                    // Pressing start on the exercise that owns the timer sends the start message
                    // again.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !timer_exercise.equals(exercise_id))
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        //заводим таймер здесь через хендлер
                        int[] spItems = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msgObj = ScrollingActivity.handler.obtainMessage(4, spItems);
                        ScrollingActivity.handler.sendMessage(msgObj);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        // Clears the finished flag so the green frame goes away once the new run
                        // reports progress.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };
            holder.t_start.setOnClickListener(t_start_listener);
            if (checkAutoTimer(exercise_id))
                holder.t_auto_txt.setVisibility(View.VISIBLE);
            else
                holder.t_auto_txt.setVisibility(View.GONE);
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        //init Podhod adapter
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id, "0", exercise_id), item_kind, "0", calendar_id, "0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // Rows with no sets hide the set list until one is added.
        if (podhodAdapter.isEmpty())
            holder.main_item_podhod_listview.setVisibility(View.GONE);

        //подход NEW

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                //ADD NEW
                ContentValues cv = new ContentValues();

                // Only a time value is taken for this row type. An empty field, a lone "." (which
                // Double.valueOf cannot parse), or any value below 1 is stored as "1" and written
                // back to the field. For example, "0.5" becomes "1", while "2.5" is kept.
                if (!holder.main_item_ex_field2_value.getText().toString().isEmpty() && !holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                } else {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                DataBaseHelper dbh = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle((holder.main_item_podhod_listview.getCount() > 0));
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                //тут надо вкинуть и стартануть таймер, если что
                String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timer_started = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);
                String todays_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-"
                        + ((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-"
                        + ((Calendar.getInstance().get(Calendar.DATE)) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

                if (date_p.equals(todays_date)) { //если сегодня

                    boolean autostart_timer;
                    DataBaseHelper dbh1 = new DataBaseHelper(ctx);
                    SQLiteDatabase db1 = dbh1.getReadableDatabase();
                    Cursor c = db1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    // 2 stands for "no timers row". Only a stored auto_start of exactly 1 turns on
                    // the automatic start.
                    int auto_start_flag = 2;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        auto_start_flag = c.getInt(0);
                    }
                    c.close();
                    db1.close();
                    autostart_timer = auto_start_flag == 1;
                    // A new set starts the timer only when auto start is on. It is refused with a
                    // toast only if a different exercise's timer is already running.
                    if (timer_started && !timer_exercise.equals(exercise_id) && autostart_timer)
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        if (autostart_timer) {
                            //запускаем таймер
                            int[] spItems = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                            Message msgObj = ScrollingActivity.handler.obtainMessage(5, spItems);
                            ScrollingActivity.handler.sendMessage(msgObj);
                            holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        //подход EDIT

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                // This first put is overwritten below, because ContentValues keeps one value per
                // key.
                cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                // Set by button_edit from the list's tag. The edit path therefore depends on a row
                // having been clicked first.
                String chosen_id = holder.checked_podhod_id;
                DataBaseHelper dbh = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{chosen_id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                // After saving an edit, the apply button returns to the add-new icon and listener.
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's tag holds the tag of the last clicked row, set in onItemClick.
                String id = holder.main_item_podhod_listview.getTag().toString();
                PodhodItem listItem = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());
                holder.main_item_ex_field2_value.setText(String.valueOf(listItem.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id = id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        holder.getLastPodhodValue(exercise_id);
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle((holder.main_item_podhod_listview.getCount() > 0));

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { //показать меню подхода
            @Override
            public void onItemClick(AdapterView<?> parent, final View arg1, int arg2, long arg3) {
                // Keep the clicked row's tag on the list so that a later edit can find the podhod
                // id.
                holder.main_item_podhod_listview.setTag(arg1.getTag());
                final String id = arg1.getTag().toString();
                // The static field is set to this row's set adapter before the popup opens.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(arg1, id, button_edit);
            }
        });
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);
        String exercise_notes = item.getComment();
        // Empty or null notes hide only the text. The notes container stays visible.
        if (exercise_notes == null || exercise_notes.isEmpty()) {
            holder.main_comment.setText(exercise_notes);
            holder.main_comment.setVisibility(View.GONE);
        } else {
            holder.main_comment.setText(exercise_notes);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }

        View.OnClickListener comment_listener_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter(); //Заметка
                CommentWindow mb = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                mb.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                mb.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener history_listener = v -> {
            FragmentHistoryItem mb = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item_kind, "0");
            mb.show(ScrollingActivity.fm, exercise_id);
        };
        holder.button_ex_history.setOnClickListener(history_listener);
        holder.main_comment.setOnClickListener(comment_listener_edit);
        // The history button starts hidden on every bind. It is shown again after a set is added
        // or edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }

    /**
     * Binds a cardio row that records distance and duration, including superset borders, the
     * picture, menu actions, the rest timer and the list of sets.
     */
    private void setCardioDistanceDurationHolder(final RecyclerView.ViewHolder holder_param, final int position) {
        final TitleRecyclerItem item = listItems.get(position);
        final MainRecyclerAdapter.CardioDistanceDurationViewHolder holder = (MainRecyclerAdapter.CardioDistanceDurationViewHolder) holder_param;
        // Superset placement uses the holder's adapter position, while the item data comes from
        // the bound position argument. Both are expected to be equal during a normal bind.
        int current_pos = holder.getAdapterPosition();
        Drawable Background_Set_Top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable Background_Set_Center = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable Background_Set_Bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);
        ViewGroup.MarginLayoutParams set_margin_param = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        // Holders are recycled, so margins are reset to zero before the superset checks; otherwise
        // a previous row's top or bottom gap would stay on this one.
        set_margin_param.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();
        if (superSetsTitleMap.containsValue(current_pos)) {
            holder.item_border.setBackground(Background_Set_Top);
            holder.superset_title.setVisibility(View.VISIBLE);
            String ss_title = ctx.getString(R.string.superset);
            holder.superset_title.setText(ss_title);
            if (current_pos != 0) {
                // The top gap is added only when the previous row is not in a superset, so two
                // supersets placed back to back stay flush. The current_pos != 0 check keeps the
                // lookup from reading index -1.
                if (listItems.get(current_pos - 1).getSuperset() < 1) {
                    set_margin_param.setMargins(0, supersetMarginInPxTop, 0, 0);
                }
            } else {
                set_margin_param.setMargins(0, 0, 0, 0);
            }
        } else {
            if (item.getSuperset() > 0) {
                if (superSetsBottomMap.containsValue(current_pos)) {
                    holder.item_border.setBackground(Background_Set_Bottom);
                    set_margin_param.setMargins(0, 0, 0, supersetMarginInPx);
                } else {
                    holder.item_border.setBackground(Background_Set_Center);
                }
                holder.superset_title.setVisibility(View.GONE);
            } else {
                // A row outside any superset clears its background so a recycled superset border
                // does not carry over.
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        holder.item_border.requestLayout();
        // The superset number is kept on the border view's tag.
        holder.item_border.setTag(item.getSuperset());

        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());

        holder.button_ex_history.setTag(getItemViewType(position));
        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        // The return value is discarded.
        item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        final int item_kind = item.getKind();
        holder.item_card.setTag(calendar_id);
        String picture_resource = item.get_ex_pic();
        // show_photo switches to the muscle-group picture. When the exercise has no picture of its
        // own, the group picture is used whatever show_photo says.
        if (show_photo){
            picture_resource = item.get_gmpic();
        }

        if (item.get_ex_pic() != null) {
            int ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. In that case the group
            // picture is tried instead.
            if (ico_resource != 0) {
                Picasso.get()
                    .load(ico_resource)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(holder.main_item_top_gm_image);
            }
            else {
                picture_resource = item.get_gmpic();
                if (picture_resource != null) {
                    ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
                    Picasso.get()
                        .load(ico_resource)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
                }
            }

        } else {
            picture_resource = item.get_gmpic();
            if (picture_resource != null) {
                int ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
                Picasso.get()
                    .load(ico_resource)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(holder.main_item_top_gm_image);
            }
        }

        // One listener serves the delete, info and picture views and dispatches on the view id.
        View.OnClickListener removeItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder dialog_delete = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        dialog_delete.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // The calendar entry and every set row (podhod) that points to it
                                // are deleted together, so no orphaned sets remain.
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read when the deletion is confirmed, not at bind
                                // time, because rows can be dragged or removed while the dialog is
                                // open.
                                int adapterPosition = holder.getAdapterPosition();
                                notifyItemRemoved(adapterPosition);
                                listItems.remove(adapterPosition);
                                notifyItemRangeChanged(adapterPosition, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // Once only one row is left, the floating button is shown and made
                                // clickable again.
                                if (listItems.size() == 1) {
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        dialog_delete.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        View v_ex = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView tv = (TextView) v_ex.findViewById(R.id.del_item_item);
                        tv.setText(exercise_name);
                        dialog_delete.setView(v_ex);
                        dialog_delete.create().show();
                        break;
                    case R.id.main_item_menu_info:
                        // The adapter is stored in the static field before the comment window
                        // opens, so the window can reach this list.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow window = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        window.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        window.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        // The floating button is hidden before InfoActivity opens.
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                }
            }
        };
        holder.main_item_menu_delete.setOnClickListener(removeItem);
        holder.main_item_menu_info.setOnClickListener(removeItem);
        holder.main_item_top_gm_image.setOnClickListener(removeItem);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        // A long press on the header starts a drag, swaps the menu icon for the scroll arrow and
        // collapses the input area. Returning false leaves the long click unconsumed.
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });
        // A long press on the border records the superset number and position so the whole
        // superset can be moved, then shrinks the holder.
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // Rest timer progress for this exercise
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        // This listener acts only while TIMER_REST_EXERCISE names this row's exercise. When the
        // timer moves to another exercise, the listener unregisters itself and resets this row's
        // bar to 0 of 0.
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String t_exercise = item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE", "").equals(t_exercise)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int newValue = sharedPreferences.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(newValue);
                        newValue = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(newValue);
                    }
                    // The finished background replaces the bar only when the finished exercise is
                    // this one. The "0" default never matches a real exercise id read from the
                    // row.
                    if ((sharedPreferences.getBoolean("TIMER_REST_FINISH", false)) && (holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id))) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else {
                        holder.t_auto_txt.setVisibility(View.GONE);
                    }
                } else {
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today's date as year-MM-dd for comparison with date_p. Calendar.MONTH is
        // zero-based, so March gives 2 + 1 = 3, padded to "03". A day of 7 becomes "07".
        String date_today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-";
        if (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10) {
            date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
        } else {
            date_today += String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
        }
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) {
            date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        } else {
            date_today += String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        // Timer controls are active only on the current day's list. Rows for any other date hide
        // the start button and the auto label.
        if (date_p.equals(date_today)) {
            String t_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (t_exercise.equals(exercise_id)) {
                // Only the row that owns the running timer listens for progress updates. Other
                // rows unregister so they do not redraw on every tick.
                holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(listener);
            }

            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if ((holder.gSettings.getBoolean("TIMER_REST_FINISH", false)) && (holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id))) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            holder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A running timer for a different exercise is not replaced. The user gets a
                    // toast and nothing is started.
                    if ((holder.gSettings.getBoolean("TIMER_REST_STARTED", false)) && !(timer_exercise.equals(exercise_id))) {
                        Toast toast_started = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast_started.show();
                    } else {
                        // Message 4 carries {exercise id, intensity type, 0, intensity id}. Both
                        // ids must be numeric strings, or Integer.parseInt throws.
                        Message msg = ScrollingActivity.handler.obtainMessage(4, new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())});
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        // The finish flag is cleared after starting so the finished background
                        // does not reappear straight away.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            });
            if (checkAutoTimer(exercise_id)) {
                holder.t_auto_txt.setVisibility(View.VISIBLE);
            } else {
                holder.t_auto_txt.setVisibility(View.GONE);
            }
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        // Loads this calendar entry's sets; the "0" arguments are passed to both the loader and
        // the adapter.
        final ArrayList<PodhodItem> podhods = getDataPodhod(calendar_id, "0", exercise_id);
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, podhods, item_kind, "0", calendar_id, "0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // A row with no sets hides the list entirely.
        if (podhodAdapter.isEmpty()) {
            holder.main_item_podhod_listview.setVisibility(View.GONE);
        }


        // Adds a new set from the two fields. Empty text or a lone "." is the only non-numeric
        // input handled here. km is clamped to at least 0 and time to at least 1, so "0.5" minutes
        // is stored as "1". The field is rewritten to match.
        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);
                ContentValues cv = new ContentValues();
                if (!(holder.main_item_ex_field1_value.getText().toString().isEmpty()) && !(holder.main_item_ex_field1_value.getText().toString().equals("."))) {
                    if (Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                        cv.put("km", "0");
                        holder.main_item_ex_field1_value.setText("0");
                    } else {
                        // The raw field text is stored, not the parsed double, so "5." is saved as
                        // typed.
                        cv.put("km", holder.main_item_ex_field1_value.getText().toString());
                    }
                } else {
                    cv.put("km", "0");
                    holder.main_item_ex_field1_value.setText("0");
                }
                if (!(holder.main_item_ex_field2_value.getText().toString().isEmpty()) && !(holder.main_item_ex_field2_value.getText().toString().equals("."))) {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                } else {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // The list height is recalculated after the insert, so the new set is not clipped.
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                // Timer state is read before the database query and compared afterwards, when
                // deciding whether an auto start is allowed.
                String t_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean started = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);
                String date_today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-";
                if (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10) {
                    date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
                } else {
                    date_today += String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
                }
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) {
                    date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    date_today += String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                }

                if (date_p.equals(date_today)) {
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase database = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    // 2 means no timers row exists for this exercise. Only 1 counts as auto start
                    // on, so a missing row behaves like off.
                    int auto_start = 2;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        auto_start = cursor.getInt(0);
                    }
                    cursor.close();
                    database.close();
                    boolean on = auto_start == 1;
                    // An auto start is refused while another exercise's timer is running, matching
                    // the manual start rule.
                    if ((started) && !(t_exercise.equals(exercise_id)) && (on)) {
                        Toast toast_started = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast_started.show();
                    } else {
                        if (on) {
                            // Message 5 has the same payload layout as message 4 but is used for
                            // the auto start after a set is added.
                            Message msg = ScrollingActivity.handler.obtainMessage(5, new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())});
                            ScrollingActivity.handler.sendMessage(msg);
                            holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);



        // Saves changes to the set chosen through the popup menu, using the same clamping as a new
        // set. Afterwards the apply button switches back to add mode.
        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                if (holder.main_item_ex_field1_value.getText().toString().isEmpty() || holder.main_item_ex_field1_value.getText().toString().equals(".")) {
                    cv.put("km", "0");
                    holder.main_item_ex_field1_value.setText("0");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                        cv.put("km", "0");
                        holder.main_item_ex_field1_value.setText("0");
                    } else {
                        cv.put("km", holder.main_item_ex_field1_value.getText().toString());
                    }
                }
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                }
                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                // Filled in by button_edit; it is the id of the set picked from the list.
                String podhod_id = holder.checked_podhod_id;
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{podhod_id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }

        };

        // Puts the input row into edit mode. It reads the id from the list's tag, set in
        // onItemClick, and the values from the checked list position.
        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();
                PodhodItem value = (PodhodItem) (holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition()));
                holder.main_item_ex_field1_value.setText(String.valueOf(value.km));
                holder.main_item_ex_field2_value.setText(String.valueOf(value.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id = podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        // Double.valueOf("0") is 0.0.
        holder.getLastPodhodValue(exercise_id, Double.valueOf("0"));
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tag is kept on the list view so button_edit can read the id
                // after the popup closes.
                holder.main_item_podhod_listview.setTag(view.getTag());
                String podhod_id = view.getTag().toString();
                // Static so the popup menu code can reach the set adapter of the row that was
                // tapped last.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(view, podhod_id, button_edit);
            }
        });

        // cl_comment stays visible in both branches below. Only the text view is hidden when the
        // comment is null or empty.
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);
        String comment = item.getComment();
        if (comment != null && !comment.isEmpty()){
            holder.main_comment.setText(comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        } else {
            holder.main_comment.setText(comment);
            holder.main_comment.setVisibility(View.GONE);
        }

        final View.OnClickListener comment_btn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow window = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                window.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                window.show(ScrollingActivity.fm, "t1");
            }
        };

        // The history dialog is shown under the exercise id as its fragment tag.
        final View.OnClickListener history_btn = v -> {
            FragmentHistoryItem dialog = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item_kind, "0");
            dialog.show(ScrollingActivity.fm, exercise_id);
        };
        holder.button_ex_history.setOnClickListener(history_btn);
        holder.main_comment.setOnClickListener(comment_btn);
        // History stays hidden after binding and is shown again once a set is added or edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }

    /**
     * Binds a cardio row whose set has two inputs, reps ("povtor") and duration ("time"). The item
     * comes from i, while the superset checks use the holder's adapter position.
     */
    private void setCardioRepsDurationHolder(final RecyclerView.ViewHolder holder1, int i) {
        final TitleRecyclerItem item = listItems.get(i);

        final CardioRepsDurationViewHolder holder = (CardioRepsDurationViewHolder) holder1;
        final int adapterPosition = holder.getAdapterPosition();

        //Выравниваем позицию, цвет и скругление относительно суперсета
        Drawable item_background_top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable item_background_middle = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable item_background_bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        // Holders are recycled, so the margins are reset to zero first. Otherwise a superset
        // margin from an earlier bind would stay on this row.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();

        marginParams.setMargins(0,0,0,0);
        holder.item_border.requestLayout();

        // ТОП нового бабла
        if (superSetsTitleMap.containsValue(adapterPosition)) {
            //backgrounds
            holder.item_border.setBackground(item_background_top);
            //title
            holder.superset_title.setVisibility(View.VISIBLE);
            String ss_title = ctx.getString(R.string.superset);
            holder.superset_title.setText(ss_title);
            //elevation
            if (adapterPosition == 0) marginParams.setMargins(0,0,0,0);
            else {
                if (listItems.get(adapterPosition - 1).getSuperset() < 1)
                    marginParams.setMargins(0, supersetMarginInPxTop, 0, 0);
            }
        }
        //Средний или нижний блок ОДИНОЧНОГО баблика - упражнение
        else if (item.getSuperset() > 0){
            //ЕСЛИ КОНЕЦ СУПЕРСЕТА
            if (superSetsBottomMap.containsValue(adapterPosition)) {

                holder.item_border.setBackground(item_background_bottom);
                // Only the last row of a superset gets the bottom margin. This spaces the group
                // from whatever follows it.
                marginParams.setMargins(0,0,0,supersetMarginInPx);
            }
            //ЕСЛИ ДРУГОЕ УПРАЖНЕНИЕ
            else{
                holder.item_border.setBackground(item_background_middle);
            }
            //Убираем надпись СС
            holder.superset_title.setVisibility(View.GONE);
        }
        //Упражнение не в суперсете
        else{
            // The background is cleared explicitly so a recycled holder does not keep a superset
            // background.
            holder.item_border.setBackground(null);
            holder.superset_title.setVisibility(View.GONE);
        }
        holder.item_border.requestLayout();

        // The border view carries the superset number as its tag, for code that reads it back from
        // the view.
        holder.item_border.setTag(item.getSuperset());

        //Тайтл упражнения
        holder.main_item_top_title.setText(item.get_ex_desc());
        //Подтайтл упражнения, название GM
        holder.main_item_top_subtitle.setText(item.getGm_name());

        holder.button_ex_history.setTag(getItemViewType(i));

        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        final String parent_gm_id = item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        holder.item_card.setTag(calendar_id);
        final int exercise_type = item.getKind();

        String ex_pic = item.get_ex_pic();
        //Если показывать фото групповой мышцы:
        if (show_photo) ex_pic = item.get_gmpic();


        //Изображаение групповой мышцы
        if (item.get_ex_pic() != null) {
            // getIdentifier returns 0 when no drawable has that name. In that case the group
            // muscle picture is tried instead.
            int res0 = ctx.getResources().getIdentifier(ex_pic, "drawable", ctx.getPackageName());
            if (res0 != 0) {
                Picasso.get().load(res0).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
            } else {
                //Если фото по ид не найдено, то пробуем брать по групповой мышце
                String gm_pic = item.get_gmpic();
                if (gm_pic !=null) {
                    int res1 = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                    Picasso.get().load(res1).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                            .into(holder.main_item_top_gm_image);
                }
            }
        } else {
            String gm_pic = item.get_gmpic();
            if (gm_pic != null) {
                int res1 = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                Picasso.get().load(res1).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
            }
        }

        //ШТОРКА - удаление и инфо
        View.OnClickListener cl_main_item_top_all_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_info:
                        // The adapter is published before the comment window opens, so the window
                        // can reach this list after saving.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow dialogWindow_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        dialogWindow_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialogWindow_comment.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder adb = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        adb.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting an entry removes its calendar row and every set row
                                // ("podhod") linked to it by calendar_id.
                                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read at click time, not bind time, because rows
                                // may have moved or been removed since binding.
                                int position = holder.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // When a single item remains, the floating button is shown and
                                // made clickable again.
                                if(listItems.size()==1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        adb.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final View delete_view = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        ((TextView)delete_view.findViewById(R.id.del_item_item)).setText(exercise_name);
                        adb.setView(delete_view);
                        adb.create().show();
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                }
            }
        };

        holder.main_item_menu_delete.setOnClickListener(cl_main_item_top_all_listener);
        holder.main_item_menu_info.setOnClickListener(cl_main_item_top_all_listener);
        holder.main_item_top_gm_image.setOnClickListener(cl_main_item_top_all_listener);


        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //Работаем с суперсетом - нажатие в зависимости от того, есть ли вообще суперсет.
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //Таймер
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        // Reacts only while the running rest timer belongs to this row's exercise. Once another
        // exercise owns the timer, the listener unregisters itself and resets the progress bar to
        // 0 of 0.
        final SharedPreferences.OnSharedPreferenceChangeListener progressbar_listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                String rest_exercise_id = item.get_ex_id();

                if (prefs.getString("TIMER_REST_EXERCISE", "").equals(rest_exercise_id)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int secondsFromStart = prefs.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(secondsFromStart);

                        int totalSeconds = prefs.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(totalSeconds);
                    }

                    //Проверяем, данное упражнение уже было завершено или нет
                    if (prefs.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (prefs.getBoolean("TIMER_REST_AUTO_ON", false)) holder.t_auto_txt.setVisibility(View.VISIBLE);
                    else holder.t_auto_txt.setVisibility(View.GONE);
                } else {
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded so the string
        // has the form year-MM-dd; for example, month 3 and day 5 become "03" and "05". This must
        // match date_p exactly.
        final String DAYSTR = (today.get(Calendar.MONTH)+1) < 10 ? "0"+(today.get(Calendar.MONTH)+1) : String.valueOf(today.get(Calendar.MONTH)+1);
        final String ONLYDAYSTR = today.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+today.get(Calendar.DAY_OF_MONTH) : String.valueOf(today.get(Calendar.DAY_OF_MONTH));

        final String today_string = today.get(Calendar.YEAR) + "-" + DAYSTR + "-" + ONLYDAYSTR;


        // Timer controls exist only for today's workout. For any other date, the start button and
        // auto label are hidden.
        if(date_p.equals(today_string)) {
            String gettimer_exercise_id = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (gettimer_exercise_id.equals(exercise_id)) {
                // The listener is registered only when the running timer already belongs to this
                // exercise, so the row picks up progress after being rebound.
                holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
            } else holder.gSettings.unregisterOnSharedPreferenceChangeListener(progressbar_listener);


            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            holder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentTimerExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A new timer is refused while another exercise's timer is running. Restarting
                    // for the same exercise is allowed.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !currentTimerExercise.equals(exercise_id))
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        // Payload layout: exercise id, intensity type, 0, intensity id. parseInt
                        // throws NumberFormatException if either id is not numeric. Message 4 is
                        // sent from this start button, and 5 is sent from the automatic start
                        // after adding a set.
                        int[] timer_sets = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(4, (Object) timer_sets);
                        ScrollingActivity.handler.sendMessage(m);

                        holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
                        // The finish flag is cleared so the finished overlay is not shown for the
                        // new run.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            });

            if (checkAutoTimer(exercise_id)) holder.t_auto_txt.setVisibility(View.VISIBLE);
            else holder.t_auto_txt.setVisibility(View.GONE);
        }
        else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        // ========= LIST VIEW ===========
        final PodhodAdapter podhodAdapter = new PodhodAdapter(this.ctx, getDataPodhod(calendar_id, "0", exercise_id), exercise_type, "0", calendar_id, "0", exercise_id);

        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // The set list is hidden when the exercise has no sets yet.
        if (podhodAdapter.isEmpty()) holder.main_item_podhod_listview.setVisibility(View.GONE);

        // Adds a new set row ("podhod") for this entry from the two input fields, then refreshes
        // the list, totals and, if enabled, the auto timer.
        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv = new ContentValues();

                //CARDIO
                    //IF NULL SET DEFAULT 1
                    if(holder.main_item_ex_field1_value.getText().toString().isEmpty() || holder.main_item_ex_field1_value.getText().toString().equals(".")) {
                        cv.put("povtor", "1");
                        holder.main_item_ex_field1_value.setText("1");
                    }
                    else {
                        //IF NEGATIVE SET DEFAULT 1
                        if(Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                            cv.put("povtor", "1");
                            holder.main_item_ex_field1_value.setText("1");
                        }
                        else cv.put("povtor", holder.main_item_ex_field1_value.getText().toString());
                    }

                    //IF NULL SET DEFAULT 1
                    if(holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else {
                        //IF LESS THAN 1 SET DEFAULT 1
                        if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                            cv.put("time", "1");
                            holder.main_item_ex_field2_value.setText("1");
                        }
                        else cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                long row = db.insert("podhod", null, cv);
                db.close();

                // The list is invalidated and its height recomputed because the set count just
                // changed.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);


                // The set header is shown only when at least one set exists.
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);


                //TIMERS
                String currentTimerExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timerIsActive = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                Calendar today = Calendar.getInstance();
                final String DAYSTR = (today.get(Calendar.MONTH)+1) < 10 ? "0"+(today.get(Calendar.MONTH)+1) : String.valueOf(today.get(Calendar.MONTH)+1);
                final String ONLYDAYSTR = today.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+today.get(Calendar.DAY_OF_MONTH) : String.valueOf(today.get(Calendar.DAY_OF_MONTH));

                final String today_string = today.get(Calendar.YEAR) + "-" + DAYSTR + "-" + ONLYDAYSTR;

                if(date_p.equals(today_string)) {

                    SQLiteDatabase db1 = new DataBaseHelper(ctx).getReadableDatabase();
                    // 2 is the default when no timers row exists for the exercise. Only a stored
                    // value of 1 counts as auto start.
                    int auto_start = 2;
                    Cursor timer_cursor = db1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    if (timer_cursor.getCount() > 0) {
                        timer_cursor.moveToFirst();
                        auto_start = timer_cursor.getInt(0);
                    }
                    timer_cursor.close();
                    db1.close();
                    boolean autoTimer = auto_start == 1;

                    // Same conflict rule as the start button: auto start is skipped with a notice
                    // when another exercise's timer is running.
                    if (timerIsActive && !currentTimerExercise.equals(exercise_id) && autoTimer)
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else if (autoTimer) {
                        int[] timer_sets = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(5, (Object) timer_sets);
                        ScrollingActivity.handler.sendMessage(m);

                        holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);


        // Saves changes to the set chosen through the popup menu, overwriting its row by _id
        // instead of inserting a new one.
        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();

                //CARDIO
                //IF NULL SET DEFAULT 1
                if(holder.main_item_ex_field1_value.getText().toString().isEmpty()) {
                    cv.put("povtor", "1");
                    holder.main_item_ex_field1_value.setText("1");
                }
                else {
                    //IF NEGATIVE SET DEFAULT 1
                    if(Integer.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0){
                        cv.put("povtor", "1");
                        holder.main_item_ex_field1_value.setText("1");
                    }
                    else cv.put("povtor", holder.main_item_ex_field1_value.getText().toString());
                }

                //IF NULL SET DEFAULT 1
                if(holder.main_item_ex_field2_value.getText().toString().isEmpty()) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                else {
                    //IF LESS THAN 1 SET DEFAULT 1
                    if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);

                // checked_podhod_id is set by button_edit before this listener is installed on the
                // apply button.
                String final_checked_podhod_id = holder.checked_podhod_id;

                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                int row = db.update("podhod", cv, "_id = ?", new String[]{final_checked_podhod_id});

                db.close();

                podhodAdapter.notifyDataSetInvalidated();

                // After saving, the apply button returns to add mode, so the next press inserts a
                // new set.
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);

                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view's tag holds the id of the row last clicked. It is set in
                // onItemClick before the popup menu can call this listener.
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();

                PodhodItem current_item = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());

                //ЗАПИСЫВАЕМ В ЯЧЕЙКИ ДАННЫЕ
                holder.main_item_ex_field1_value.setText(String.valueOf(current_item.povtor));
                holder.main_item_ex_field2_value.setText(String.valueOf(current_item.time));

                //Кнока применить
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);

                //Id подхода, который чекнули
                holder.checked_podhod_id = podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        double defaultValue = Double.valueOf("0");
        holder.getLastPodhodValue(exercise_id, defaultValue);

        lv_set_height(holder.main_item_podhod_listview);

        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder.main_item_podhod_listview.setTag(view.getTag());
                String item_id = view.getTag().toString();
                // The static field lets the popup menu code reach the adapter of the list that was
                // clicked.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(view, item_id, button_edit);
            }
        });

        //Отображение коммента
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);

        final String comment = item.getComment();

        // A null or empty comment hides the comment text. The surrounding comment layout stays
        // visible.
        if(comment!=null && !comment.isEmpty()){
            holder.main_comment.setText(comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }
        else {
            holder.main_comment.setText(comment);
            holder.main_comment.setVisibility(View.GONE);
        }

        View.OnClickListener main_comment_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                    CommentWindow dialogWindow = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                    dialogWindow.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialogWindow.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener history_button_listener = v -> {
            FragmentHistoryItem dialogHistoryItem = FragmentHistoryItem.newInstance(date_p,ctx, calendar_id, "0", exercise_id, exercise_type, "0");
            // The history dialog is shown with the exercise id as its fragment tag.
            dialogHistoryItem.show(ScrollingActivity.fm, exercise_id);
        };

        holder.button_ex_history.setOnClickListener(history_button_listener);
        holder.main_comment.setOnClickListener(main_comment_listener);

        // The history button starts hidden on every bind and becomes visible once a set is added.
        holder.button_ex_history.setVisibility(View.GONE);
    }

    /**
     * Binds a cardio duration row: superset border, picture, menu, rest timer, set list, comment
     * and history.
     */
    private void setCardioDurationHolder (RecyclerView.ViewHolder viewHolder, int position){
        final TitleRecyclerItem item = listItems.get(position);
        final CardioDurationViewHolder holder = (CardioDurationViewHolder) viewHolder;

        // The superset maps hold adapter positions as values, so lookups use the holder's adapter
        // position rather than the position argument.
        final int thisPosition = holder.getAdapterPosition();

        Drawable top_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable center_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable bottom_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        // Views are recycled, so margins are reset to zero first. Otherwise a gap left by an
        // earlier superset edge row would remain on this row.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        margins.setMargins(0,0,0,0);
        holder.item_border.requestLayout();

        // A position found in superSetsTitleMap marks the first row of a superset, which gets the
        // top border piece and a heading.
        if (superSetsTitleMap.containsValue(thisPosition)) {
            holder.item_border.setBackground(top_background);
            holder.superset_title.setVisibility(View.VISIBLE);
            String superset_title_string = ctx.getString(R.string.superset);

            holder.superset_title.setText(superset_title_string);
            if (thisPosition==0){
                margins.setMargins(0,0,0,0);
            } else if (listItems.get(thisPosition-1).getSuperset()<1) {
                margins.setMargins(0,supersetMarginInPxTop,0,0);
            }
        } else {
            if (item.getSuperset()>0) {

                // Inside a superset, only the row listed in superSetsBottomMap gets the bottom
                // piece and the bottom gap. Every other row gets the center piece.
                if (superSetsBottomMap.containsValue(thisPosition)) {
                    holder.item_border.setBackground(bottom_background);

                    margins.setMargins(0,0,0,supersetMarginInPx);
                    holder.item_border.requestLayout();

                } else {
                    holder.item_border.setBackground(center_background);
                }
            } else {
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        // This runs for every row after the branches above, so the heading ends up hidden even on
        // a superset's first row.
        holder.superset_title.setVisibility(View.GONE);
        // The border carries the superset number as its tag.
        holder.item_border.setTag(item.getSuperset());

        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());
        holder.button_ex_history.setTag(getItemViewType(position));

        final String exercise_id=item.get_ex_id();
        final String exercise_name=item.get_ex_desc();
        final String calendar_id=item.get_cid();
        item.getParent_gm_id();
        final String intensity_id = item.get_gm_id();
        final int type_exercise = item.getKind();
        String gm_image;

        holder.item_card.setTag(calendar_id);

        // With show_photo on, the muscle group picture is tried first, but only when get_ex_pic is
        // not null.
        gm_image=item.get_ex_pic();
        if (show_photo) {
            gm_image=item.get_gmpic();
        }
        // getIdentifier returns 0 when no drawable has that name. In that case the exercise
        // picture falls back to the muscle group picture from get_gmpic.
        if (item.get_ex_pic()!=null) {
            int id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
            if (id != 0) {
                Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
            else {
                gm_image = item.get_gmpic();
                if (gm_image != null) {
                    id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
                    Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        } else {
            gm_image = item.get_gmpic();
            if (gm_image != null) {
                int id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
                Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        View.OnClickListener main_menu_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                switch (v.getId()){
                    case R.id.main_item_menu_delete:
                        builder = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        // The dialog buttons use resources for the lang setting rather than the
                        // context's own locale.
                        Locale locale = new Locale(lang);
                        Resources resources = getLocalizedResources(ctx, locale);
                        builder.setPositiveButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The calendar row and all podhod rows with the same calendar_id
                                // are removed together, so no sets are left without an entry.
                                SQLiteDatabase db_calendar = new DataBaseHelper(ctx).getWritableDatabase();
                                db_calendar.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db_calendar.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db_calendar.close();
                                // The position is read again when the dialog is confirmed, because
                                // the row may have moved after binding. The captured thisPosition
                                // could point at another item by then.
                                int thisPosition = holder.getAdapterPosition();
                                notifyItemRemoved(thisPosition);
                                listItems.remove(thisPosition);
                                notifyItemRangeChanged(thisPosition, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // When a single item remains, the floating button is shown again
                                // and made clickable.
                                if (listItems.size()==1) {
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        LayoutInflater factory = LayoutInflater.from(holder.main_item_menu_delete.getContext());
                        View view=factory.inflate(R.layout.delete_item_window, null);
                        TextView del_item = view.findViewById(R.id.del_item_item);
                        del_item.setText(exercise_name);
                        builder.setView(view);
                        AlertDialog ad = builder.create();
                        ad.show();
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id",exercise_id);
                        intent.putExtra("cid",calendar_id);
                        intent.putExtra("date",date_p);
                        intent.putExtra("name",exercise_name);
                        intent.putExtra("gm_id",intensity_id);
                        // The floating button is hidden before InfoActivity opens.
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                    case R.id.main_item_menu_info:
                        // The adapter is stored statically before the comment sheet opens.
                        ScrollingActivity.currentRecyclerAdapter=getCurrenAdapter();
                        final CommentWindow modalBottomSheet = CommentWindow.newInstance(ctx,ScrollingActivity.display_width, "", true,calendar_id);
                        modalBottomSheet.setStyle(CommentWindow.STYLE_NO_TITLE, 0);
                        modalBottomSheet.show(ScrollingActivity.fm, "t1");
                        break;
                    default:
                        break;
                }
            }
        };

        holder.main_item_menu_delete.setOnClickListener(main_menu_click);
        holder.main_item_menu_info.setOnClickListener(main_menu_click);
        holder.main_item_top_gm_image.setOnClickListener(main_menu_click);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        // A long press on the header starts a drag, shows the scroll arrow and hides the input
        // area. Returning false leaves the event unconsumed.
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // A long press on the border records the superset number and the row position in moveSet
        // and moveSetPosition before minifySSet runs.
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // moveSet takes the value from getSuperset, where 0 or less means the row is not
                // in a superset.
                moveSet=item.getSuperset();
                moveSetPosition=holder.getAdapterPosition();
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // The rest timer state is read from this preferences file through the TIMER_REST_* keys.
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // This follows the rest timer through the TIMER_REST_* keys. Once the timer belongs to
        // another exercise, it unregisters itself and clears this row's bar.
        final SharedPreferences.OnSharedPreferenceChangeListener on_sharedpref_change = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String exerciserest= item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE","").equals(exerciserest)){
                    // Progress and maximum change only on TIMER_REST_PROGRESS updates. The maximum
                    // comes from TIMER_REST_TOTAL_TIME, with 0 when it is absent.
                    if(key.equals("TIMER_REST_PROGRESS")) {
                        int curTime=sharedPreferences.getInt("TIMER_REST_PROGRESS",0);
                        holder.progressBar.setProgress(curTime);
                        int totalTime=sharedPreferences.getInt("TIMER_REST_TOTAL_TIME",0);
                        holder.progressBar.setMax(totalTime);
                    }
                    // The finished state shows only when the finish flag is set and the finished
                    // exercise matches this one. The default "0" never matches a real id.
                    if (sharedPreferences.getBoolean("TIMER_REST_FINISH",false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE","0").equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON",false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else {
                        holder.t_auto_txt.setVisibility(View.GONE);
                    }
                } else {
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today's date as year-month-day with zero padding. Calendar.MONTH counts from 0,
        // so month index 2 becomes "03" and day 5 becomes "05". This format must match date_p for
        // the comparison to hold.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH)+1 <10 ? "0"+(Calendar.getInstance().get(Calendar.MONTH)+1): String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)) + "-" + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <10 ? "0"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        // Timer controls only work on today's entries. Other dates hide the start button and the
        // auto label.
        if (date_p.equals(today)) {
            String exercise_rest_timer_running = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            // The listener is attached only when the running timer belongs to this exercise.
            if (Objects.requireNonNull(exercise_rest_timer_running).equals(exercise_id)) {
                holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(on_sharedpref_change);
            }

            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            holder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String exerciserest = holder.gSettings.getString("TIMER_REST_EXERCISE", "");

                    // A second exercise cannot start a timer while another one runs. Pressing
                    // again for the same exercise is allowed.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !exerciserest.equals(exercise_id)) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else {
                        // The payload is exercise id, intensity type, 0 and intensity id. Both ids
                        // must parse as integers, or parseInt throws NumberFormatException.
                        int[] val = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msg = ScrollingActivity.handler.obtainMessage(4, val);
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
                        // The finish flag is cleared on start so the row does not show as finished
                        // right away.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            });

            if (checkAutoTimer(exercise_id)) {
                holder.t_auto_txt.setVisibility(View.VISIBLE);
            } else {
                holder.t_auto_txt.setVisibility(View.GONE);
            }
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        List<PodhodItem> podhodItems = getDataPodhod(calendar_id,"0",exercise_id);
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, podhodItems, type_exercise, "0", calendar_id,"0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // The set list is hidden when the entry has no sets yet.
        if(podhodAdapter.isEmpty()){
            holder.main_item_podhod_listview.setVisibility(View.GONE);
        }

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues values_new_podhod = new ContentValues();

                // Time input is normalised: an empty field or a lone "." becomes "1", and values
                // below 1 are raised to 1. For example, "0.5" is stored as "1". Values of 1 or
                // more are stored as the text typed.
                if (!holder.main_item_ex_field2_value.getText().toString().isEmpty() && !holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString())<1){
                        values_new_podhod.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                } else {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }

                values_new_podhod.put("calendar_id",calendar_id);
                values_new_podhod.put("exercise_id",exercise_id);
                values_new_podhod.put("work",0);

                SQLiteDatabase db_podhod = new DataBaseHelper(ctx).getWritableDatabase();
                db_podhod.insert("podhod",null,values_new_podhod);
                db_podhod.close();

                // The list height is recomputed after the insert so the new set becomes visible.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                String exerciserest = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                // Despite its name, this holds TIMER_REST_STARTED, meaning whether any timer is
                // running.
                boolean exerciserestfinished = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH)+1 <10 ? "0"+(Calendar.getInstance().get(Calendar.MONTH)+1): String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)) + "-" + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <10 ? "0"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

                if (date_p.equals(today)) {
                    SQLiteDatabase db_time = new DataBaseHelper(ctx).getReadableDatabase();
                    String time_rest_query="SELECT auto_start FROM timers WHERE exercise_id = ?";

                    Cursor time_sc = db_time.rawQuery(time_rest_query, new String[]{exercise_id});

                    // 2 is the value when the exercise has no timers row. Only auto_start equal to
                    // 1 turns auto start on.
                    int mauto = 2;

                    if (time_sc.getCount()>0) {
                        time_sc.moveToFirst();
                        mauto = time_sc.getInt(0);
                    }
                    time_sc.close();
                    db_time.close();
                    boolean auto_start;
                    if (mauto==1) {
                        auto_start=true;
                    } else {
                        auto_start=false;
                    }
                    // Auto start obeys the same one-timer rule as the manual button. A successful
                    // auto start sends message 5, while the manual button sends 4.
                    if (exerciserestfinished && !exerciserest.equals(exercise_id) && auto_start) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else if (auto_start){
                        int[] val = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msg = ScrollingActivity.handler.obtainMessage(5, val);
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        // Saves changes to the set chosen for editing, then puts the apply button back into add
        // mode (icon and listener). The next press then inserts a new set.
        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContentValues values_new_podhod = new ContentValues();
                values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());

                // Uses the same normalisation as adding: empty, "." or below 1 is stored as "1".
                if(holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else if ((Double.valueOf(holder.main_item_ex_field2_value.getText().toString()))<1) {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                values_new_podhod.put("calendar_id",calendar_id);
                values_new_podhod.put("exercise_id",exercise_id);
                values_new_podhod.put("work",0);
                // This is set by button_edit before this listener is attached, so it refers to the
                // set picked from the list.
                String checked_podhod_id=holder.checked_podhod_id;

                SQLiteDatabase db_podhod = new DataBaseHelper(ctx).getWritableDatabase();
                db_podhod.update("podhod",values_new_podhod,"_id = ?",new String[]{checked_podhod_id});
                db_podhod.close();
                podhodAdapter.notifyDataSetInvalidated();

                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);

                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        // Puts the chosen set into edit mode. The id comes from the list tag set in onItemClick,
        // and the field is filled with that set's time.
        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String podhod_id= holder.main_item_podhod_listview.getTag().toString();
                PodhodItem podhodItem = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());

                holder.main_item_ex_field2_value.setText(String.valueOf(podhodItem.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id=podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        String exlast=exercise_id;
        holder.getLastPodhodValue(exlast);
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // The clicked row's tag is copied onto the list so button_edit can read the set id
                // later. The static tempPodhodAdapter lets the popup reach this adapter.
                holder.main_item_podhod_listview.setTag(view.getTag());
                final String podhod_id = view.getTag().toString();
                tempPodhodAdapter=podhodAdapter;
                showItemPopupMenu(view, podhod_id, button_edit);

            }
        });
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);

            String comment = item.getComment();
            boolean comment_exists = false;

            // A null or empty comment hides the comment text.
            if (comment != null && !comment.isEmpty()) {
                comment_exists=true;
            }

            if (comment_exists) {
                holder.main_comment.setText(comment);
                holder.cl_comment.setVisibility(View.VISIBLE);
                holder.main_comment.setVisibility(View.VISIBLE);
            } else {
                holder.main_comment.setText(comment);
                holder.main_comment.setVisibility(View.GONE);
            }

        View.OnClickListener add_comment = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter=getCurrenAdapter();
                final CommentWindow modalBottomSheet = CommentWindow.newInstance(ctx,ScrollingActivity.display_width, "", true,calendar_id);
                modalBottomSheet.setStyle(CommentWindow.STYLE_NO_TITLE, 0);
                modalBottomSheet.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener ex_history = (View v) -> {
                    // The history dialog is tagged with the exercise id.
                    FragmentHistoryItem.newInstance(date_p, ctx, calendar_id,"0",exlast,type_exercise,"0").show(ScrollingActivity.fm,exlast);
        };
        holder.button_ex_history.setOnClickListener(ex_history);

        holder.main_comment.setOnClickListener(add_comment);
        // The history button starts hidden at bind time and is shown only after a set is added or
        // edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }

    /**
     * Binds one exercise card: superset framing, picture, menu actions, the rest-timer controls
     * (today only), the set list with its add and edit flow, and the comment.
     */
    private void setBodyWeightRepsDurationViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TitleRecyclerItem item = listItems.get(position);
        final BodyWeightRepsDurationViewHolder bvh = (BodyWeightRepsDurationViewHolder) holder;
        final int itemPosition = bvh.getAdapterPosition();

        Drawable superset_top = bvh.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable superset_center = bvh.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable superset_bottom = bvh.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        //---- separate supersets start ----

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) bvh.item_border.getLayoutParams();
        // Holders are recycled, so margins left by an earlier binding are cleared before the
        // superset rules below set them again.
        p.setMargins(0, 0, 0, 0);
        bvh.item_border.requestLayout();



        // Only the values of the map are checked. A row whose position is one of them opens a
        // superset, so it gets the top frame and the title.
        if (superSetsTitleMap.containsValue(itemPosition)) {
            bvh.item_border.setBackground(superset_top);
            bvh.superset_title.setVisibility(View.VISIBLE);

            String superset_name = ctx.getString(R.string.superset);
            bvh.superset_title.setText(superset_name);
            if(itemPosition==0){
                p.setMargins(0, 0, 0, 0);
            }else{
                // The gap above a superset is added only when the row before it is not itself in a
                // superset (superset number below 1). Two supersets in a row therefore touch.
                if(listItems.get(itemPosition-1).getSuperset()<1) p.setMargins(0, supersetMarginInPxTop, 0, 0);
            }

        }else if(item.getSuperset() > 0){
            // The last row of a superset gets the bottom frame and the gap below it. Rows between
            // the first and last get the centre frame.
            if(superSetsBottomMap.containsValue(itemPosition)){
                bvh.item_border.setBackground(superset_bottom);
                p.setMargins(0, 0, 0, supersetMarginInPx);
            }else {
                bvh.item_border.setBackground(superset_center);
            }
            bvh.superset_title.setVisibility(View.GONE);

        }else{
            bvh.item_border.setBackground(null);
            bvh.superset_title.setVisibility(View.GONE);
        }

        bvh.item_border.requestLayout();
        // The tag holds the row's superset number; 0 or less means the row is in no superset.
        bvh.item_border.setTag(item.getSuperset());

        //---- separate supersets end ----


        bvh.main_item_top_title.setText(item.get_ex_desc());
        bvh.main_item_top_subtitle.setText(item.getGm_name());
        // This tag is the view type while binding, and the PodhodAdapter below reads it back as an
        // Integer. During an edit the tag is replaced by the set id as a String, and it is set
        // again on every bind.
        bvh.button_ex_history.setTag(getItemViewType(position));
        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        bvh.item_card.setTag(calendar_id);
        String oPicName = item.get_ex_pic();
        // With show_photo on, the group picture is tried first, in place of the exercise picture.
        if (show_photo){
            oPicName = item.get_gmpic();
        }

        // The branch tests the exercise picture even when show_photo chose the group picture. If
        // the chosen name has no drawable (getIdentifier gives 0), the group picture is tried
        // next.
        if(item.get_ex_pic()!=null){
            String m_Drawable = oPicName;
            int resID = ctx.getResources().getIdentifier(m_Drawable, "drawable", ctx.getPackageName());
            if(resID != 0){
                Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
            }else{
                oPicName = item.get_gmpic();
                if(oPicName!=null){
                    resID = ctx.getResources().getIdentifier(oPicName, "drawable", ctx.getPackageName());
                    Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
                }
            }

        }else{
            oPicName = item.get_gmpic();
            if(oPicName!=null){
                int resID = ctx.getResources().getIdentifier(oPicName, "drawable", ctx.getPackageName());
                Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
            }
        }

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View view) {
                Intent intent;
                switch (view.getId())
                {
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(bvh.main_item_menu_delete.getContext());
                        // Button labels come from resources for the adapter's lang, not the device
                        // locale.
                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // The card's calendar row and all of its sets are removed
                                // together.
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read when the click happens, not from the bind,
                                // because drag moves can shift rows after binding.
                                int position = bvh.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                ScrollingActivity a = new ScrollingActivity();
                                a.body_refresh();
                                if(listItems.size()==1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                        View convertView = View.inflate(bvh.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView textView = (TextView) convertView.findViewById(R.id.del_item_item);
                        textView.setText(exercise_name);
                        builder.setView(convertView);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;

                    case R.id.main_item_menu_info:
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow fragment_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragment_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragment_comment.show(ScrollingActivity.fm, "t1");
                        break;

                    case R.id.main_item_top_gm_image:
                        intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        ScrollingActivity.hide_fab(false,ctx);
                        bvh.main_item_menu_info.getContext().startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        };

        bvh.main_item_menu_delete.setOnClickListener(listener);
        bvh.main_item_menu_info.setOnClickListener(listener);
        bvh.main_item_top_gm_image.setOnClickListener(listener);

        bvh.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        bvh.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        // A long press on the header starts a drag, swaps the menu icon for the scroll arrow and
        // collapses the bottom panel. Returning false leaves the long press unconsumed.
        bvh.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                bvh.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(bvh);
                bvh.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        bvh.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // The superset number and the current position are saved before minifySSet, for
                // use once the group is moved.
                moveSet = item.getSuperset();
                moveSetPosition = bvh.getAdapterPosition();
                minifySSet(bvh);
                bvh.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // All timer state below is read from this preferences file. It also carries the change
        // events the card listens to.
        bvh.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener listener2 = new SharedPreferences.OnSharedPreferenceChangeListener(){
            // The listener reacts only while TIMER_REST_EXERCISE equals this card's exercise. When
            // the timer moves to another exercise, the listener unregisters itself and resets this
            // card's bar to 0 of 0.
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                String ex_id_timer = item.get_ex_id();
                if(pref.getString("TIMER_REST_EXERCISE", "").equals(ex_id_timer)){
                    if(key.equals("TIMER_REST_PROGRESS")){
                        int value = pref.getInt("TIMER_REST_PROGRESS", 0);
                        bvh.progressBar.setProgress(value);
                        int value2 = pref.getInt("TIMER_REST_TOTAL_TIME", 0);
                        bvh.progressBar.setMax(value2);
                    }
                    // The finished background appears only when the finish flag is set and the
                    // finished exercise is this one. The "0" default never matches a real id here.
                    if(pref.getBoolean("TIMER_REST_FINISH", false) && bvh.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        bvh.item_progressbar_background.setVisibility(View.VISIBLE);
                        bvh.progressBar.setVisibility(View.GONE);
                    }else{
                        bvh.item_progressbar_background.setVisibility(View.GONE);
                        bvh.progressBar.setVisibility(View.VISIBLE);
                    }

                    if(pref.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        bvh.t_auto_txt.setVisibility(View.VISIBLE);
                    }else{
                        bvh.t_auto_txt.setVisibility(View.GONE);
                    }
                } else {
                    bvh.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    bvh.progressBar.setProgress(0);
                    bvh.progressBar.setMax(0);
                    bvh.item_progressbar_background.setVisibility(View.GONE);
                    bvh.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today as yyyy-MM-dd with zero padding. Calendar.MONTH counts from 0, so index 2
        // becomes "03", and day 5 becomes "05". It must match date_p's format exactly, or the
        // timer controls stay hidden.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" + (Calendar.getInstance().get(Calendar.DATE) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Rest-timer controls are live only on the card for today's date; other dates hide them.
        if(date_p.equals(today_date)) {
            String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
            Objects.requireNonNull(ex_id_timer);
            // Only the card whose exercise owns the timer listens for progress changes.
            if(ex_id_timer.equals(exercise_id)){
                bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
            } else {
                bvh.gSettings.unregisterOnSharedPreferenceChangeListener(listener2);
            }

            if(bvh.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if(bvh.gSettings.getBoolean("TIMER_REST_FINISH", false) && bvh.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    bvh.item_progressbar_background.setVisibility(View.VISIBLE);
                    bvh.progressBar.setVisibility(View.GONE);
                }else{
                    bvh.item_progressbar_background.setVisibility(View.GONE);
                    bvh.progressBar.setVisibility(View.VISIBLE);
                }
            }

            View.OnClickListener tlistener = new View.OnClickListener() {
                public void onClick(View view) {
                    String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
                    Boolean timer = bvh.gSettings.getBoolean("TIMER_REST_STARTED", false);
                    // A manual start is refused while another exercise's timer runs. Starting for
                    // this exercise, or with no timer running, goes through.
                    if(timer && !ex_id_timer.equals(exercise_id)) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    }else{
                        Message msg;
                        // Message payload: exercise id, intensity type, 0, intensity id. Both ids
                        // must be numeric strings, or parseInt throws.
                        int[] obj = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        // 4: start the rest timer manually
                        msg = ScrollingActivity.handler.obtainMessage(4, obj);
                        ScrollingActivity.handler.sendMessage(msg);
                        bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
                        // The finish flag is cleared after a start so the finished background is
                        // not shown for the new run.
                        bvh.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };

            bvh.t_start.setOnClickListener(tlistener);

            if(checkAutoTimer(exercise_id)){
                bvh.t_auto_txt.setVisibility(View.VISIBLE);
            }else{
                bvh.t_auto_txt.setVisibility(View.GONE);
            }

        } else {
            bvh.t_start.setVisibility(View.GONE);
            bvh.t_auto_txt.setVisibility(View.GONE);
        }

        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id,"0",exercise_id), (Integer) bvh.button_ex_history.getTag(),"0",calendar_id,"0",exercise_id);
        bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
        if(podhodAdapter.isEmpty()) bvh.main_item_podhod_listview.setVisibility(View.GONE);
        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            public void onClick(final View view) {
                bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv = new ContentValues();

                // An empty field, or one holding just ".", is stored and shown as 1 repetition.
                // Negative values also become 1; 0 is kept.
                if(bvh.main_item_ex_field1_value.getText().toString().isEmpty() || bvh.main_item_ex_field1_value.getText().toString().equals(".")){
                    cv.put("povtor", "1");
                    bvh.main_item_ex_field1_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field1_value.getText().toString())<0){
                        cv.put("povtor", "1");
                        bvh.main_item_ex_field1_value.setText("1");
                    }else{
                        cv.put("povtor", bvh.main_item_ex_field1_value.getText().toString());
                    }
                }

                // Duration values below 1 become 1. For example, "0.5" is saved and shown as "1".
                if(bvh.main_item_ex_field2_value.getText().toString().isEmpty() || bvh.main_item_ex_field2_value.getText().toString().equals(".")){
                    cv.put("time", "1");
                    bvh.main_item_ex_field2_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field2_value.getText().toString())<1){
                        cv.put("time", "1");
                        bvh.main_item_ex_field2_value.setText("1");
                    }else{
                        cv.put("time", bvh.main_item_ex_field2_value.getText().toString());
                    }
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                // New sets are always written with work 0.
                cv.put("work", 0);
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // Height and title are updated after the insert, so the new row is counted.
                lv_set_height(bvh.main_item_podhod_listview);
                bvh.showPodhodTitle(bvh.main_item_podhod_listview.getCount()>0);
                bvh.main_item_podhod_listview.setVisibility(View.VISIBLE);
                ScrollingActivity a = new ScrollingActivity();
                a.body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
                Boolean timer = bvh.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" + (Calendar.getInstance().get(Calendar.DATE) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

                if(date_p.equals(today_date)) {
                    // 2 is the value when no timers row exists for the exercise. Only a stored
                    // auto_start of 1 starts the timer on its own.
                    int autotimer = 2;
                    DataBaseHelper dbHelper2 = new DataBaseHelper(ctx);
                    SQLiteDatabase db2 = dbHelper2.getReadableDatabase();
                    String[] args = new String[] { exercise_id };
                    String test = "SELECT auto_start FROM timers WHERE exercise_id = ?";
                    Cursor query = db2.rawQuery(test, args);
                    if (query.getCount() > 0) {
                        query.moveToFirst();
                        autotimer = query.getInt(0);
                    }
                    query.close();
                    db2.close();

                    Boolean autoStart = autotimer == 1;

                    // The auto start respects a timer already running for another exercise and
                    // shows the same notice as a manual start.
                    if (timer && !ex_id_timer.equals(exercise_id) && autoStart) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else if (autoStart){
                        Message msg;
                        int[] obj = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        // 5: start the rest timer automatically after a set
                        msg = ScrollingActivity.handler.obtainMessage(5, obj);
                        ScrollingActivity.handler.sendMessage(msg);
                        bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
                    }
                }
            }
        };

        bvh.button_ex_apply.setOnClickListener(ex_apply_new);

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            public void onClick(final View view) {

                ContentValues cv = new ContentValues();

                // In the edit path, the count is parsed as an integer, so the field must hold a
                // whole number.
                if(bvh.main_item_ex_field1_value.getText().toString().isEmpty()){
                    cv.put("povtor", "1");
                    bvh.main_item_ex_field1_value.setText("1");
                }else{
                    if(Integer.valueOf(bvh.main_item_ex_field1_value.getText().toString())<0){
                        cv.put("povtor", "1");
                        bvh.main_item_ex_field1_value.setText("1");
                    }else{
                        cv.put("povtor", bvh.main_item_ex_field1_value.getText().toString());
                    }
                }


                if(bvh.main_item_ex_field2_value.getText().toString().isEmpty()){
                    cv.put("time", "1");
                    bvh.main_item_ex_field2_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field2_value.getText().toString())<1){
                        cv.put("time", "1");
                        bvh.main_item_ex_field2_value.setText("1");
                    }else{
                        cv.put("time", bvh.main_item_ex_field2_value.getText().toString());
                    }
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);

                // Holds the id of the set being edited, put there by editListener.
                String id = bvh.button_ex_history.getTag().toString();

                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // After saving, the card returns to add mode: history shown again, apply icon and
                // listener restored.
                bvh.button_ex_history.setVisibility(View.VISIBLE);
                bvh.button_ex_apply.setImageResource(R.drawable.item_apply);
                bvh.button_ex_apply.setOnClickListener(ex_apply_new);
                bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
                ScrollingActivity a = new ScrollingActivity();
                a.body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

            }
        };

        View.OnClickListener editListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // The list's tag holds the tapped set's id, stored by the item click handler.
                String pId = bvh.main_item_podhod_listview.getTag().toString();

                PodhodItem podhodItem = (PodhodItem) bvh.main_item_podhod_listview.getAdapter().getItem(bvh.main_item_podhod_listview.getCheckedItemPosition());
                bvh.main_item_ex_field1_value.setText(String.valueOf(podhodItem.povtor));
                bvh.main_item_ex_field2_value.setText(String.valueOf(podhodItem.time));

                bvh.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                // Until the edit is saved, the apply button updates this set instead of inserting
                // a new one.
                bvh.button_ex_apply.setOnClickListener(ex_apply_edit);
                bvh.button_ex_history.setTag(pId);
                bvh.cl_bottom.setVisibility(View.VISIBLE);

            }
        };

        double minpm = Double.valueOf("0");
        bvh.getLastPodhodValue(exercise_id, minpm);
        lv_set_height(bvh.main_item_podhod_listview);
        bvh.showPodhodTitle(bvh.main_item_podhod_listview.getCount()>0);

        bvh.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                bvh.main_item_podhod_listview.setTag(v.getTag());
                String podhodId = v.getTag().toString();
                // The static field keeps the tapped card's adapter for the popup's actions. Each
                // tap on any card overwrites it.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(v,podhodId,editListener);
            }
        });

        bvh.cl_comment.setVisibility(View.VISIBLE);
        bvh.main_comment.setVisibility(View.VISIBLE);
        String comment = item.getComment();
        // An empty or null comment hides only the text; the comment container stays visible in
        // both branches.
        if(comment==null || comment.isEmpty()) {
            bvh.main_comment.setText(comment);
            bvh.main_comment.setVisibility(View.GONE);
        }else{
            bvh.main_comment.setText(comment);
            bvh.cl_comment.setVisibility(View.VISIBLE);
            bvh.main_comment.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener3 = new View.OnClickListener() {
            public void onClick(final View view) {
                // The adapter is kept on ScrollingActivity so the comment window can reach it.
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow fragment_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                fragment_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment_comment.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener listener4;
        bvh.button_ex_history.setOnClickListener(listener4 = view -> {
            // The fragment is shown under the exercise id as its tag.
            FragmentHistoryItem fragment_history = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item.getKind(), "0");
            fragment_history.show(ScrollingActivity.fm, exercise_id);
        });
        bvh.main_comment.setOnClickListener(listener3);
        // History stays hidden until an edit is saved (see ex_apply_edit).
        bvh.button_ex_history.setVisibility(View.GONE);

    }

    /**
     * Builds the sets of one calendar entry. Every item carries the PM range of the previous
     * training of the same exercise and intensity.
     */
    private ArrayList<PodhodItem> getDataPodhod(String calendar_id, String intensity_id, String exercise_id) {
        ArrayList<PodhodItem> items = new ArrayList<PodhodItem>();

        Cursor cursor, cursor5;
        String id,best_podhod_id,comment;
        double kg,km,time,minpm,last_minpm, maxpm, last_maxpm;
        int povtor,work;

        DataBaseHelper dbhp = new DataBaseHelper(ctx);
        SQLiteDatabase sdp = dbhp.getWritableDatabase(); // получаем доступ к БД

        // PM range of the previous training of this exercise and intensity
        cursor5 = sdp.rawQuery("SELECT MAX(podhod.podhod_pm) AS MAXIMUM, MIN(podhod.podhod_pm) AS MINIMUM FROM calendar JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE calendar._id = (SELECT cal_id FROM (SELECT MAX(DATE(training_date) ) AS last_date, calendar._id AS cal_id FROM calendar WHERE DATE(training_date) < DATE(?) AND intensity_id = ? AND exercise_id = ?))", new String[]{date_p,intensity_id,exercise_id});
        // With no earlier training, MAX and MIN are NULL and both bounds become 0.
        if(cursor5.getCount()>0){
            cursor5.moveToNext();
            if (!cursor5.isNull(0)) maxpm = cursor5.getDouble(0); else maxpm = 0;
            if (!cursor5.isNull(1)) minpm = cursor5.getDouble(1); else minpm = 0;
            last_maxpm=maxpm;
            last_minpm=minpm;

        } else {last_maxpm=0;last_minpm=0;}

        cursor = sdp.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, podhod.comment FROM calendar JOIN podhod ON podhod.calendar_id = calendar._id LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id WHERE calendar._id = ?", new String[]{calendar_id});
        for (int i=0; i<cursor.getCount(); i++){
            cursor.moveToNext();
            id=cursor.getString(0);
            kg=cursor.getDouble(1);
            povtor=cursor.getInt(2);
            km=cursor.getDouble(3);
            time=cursor.getDouble(4);
            double pm = cursor.getDouble(5);
            work=cursor.getInt(6);
            // maxpm is reused here: it now holds the exercise's pm_max from the maxpm table, and
            // the earlier value is already kept in last_maxpm.
            maxpm = cursor.getDouble(7);
            best_podhod_id = cursor.getString(8);
            comment = cursor.getString(9);
            items.add(new PodhodItem(id, kg, povtor, km, time, pm, work, maxpm,last_minpm,last_maxpm, best_podhod_id, comment));
        }

        cursor.close();
        sdp.close();
        return items;
    }

    /**
     * True only when a timers row exists for the exercise and its auto_start is 1. A missing row
     * gives false. With several rows, the first one decides.
     */
    boolean checkAutoTimer(String exercise_id) {
        boolean check;
        Cursor cursor;

        DataBaseHelper dbhe = new DataBaseHelper(ctx);
        SQLiteDatabase sde = dbhe.getWritableDatabase(); // получаем доступ к БД

        cursor = sde.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});

        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1)check=true;
            else check=false;
        } else check=false;

        cursor.close();
        sde.close();
        return check;
    }

    /**
     * Creates a timers row holding only exercise_id when none exists. Returns false in every case.
     */
    boolean setAutoTimer(String exercise_id, TextView view) {
        Cursor cursor;

        DataBaseHelper dbhe = new DataBaseHelper(ctx);
        SQLiteDatabase sde = dbhe.getWritableDatabase(); // получаем доступ к БД


        cursor = sde.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});

        ContentValues cv = new ContentValues();
        if(cursor.getCount()>0){
            sde.update("timers", cv, "exercise_id = ?", new String[]{exercise_id});

        } else {
            cv.put("exercise_id", exercise_id);
            sde.insert("timers", null, cv);
        }

        cursor.close();
        sde.close();
        return false;
    }


    /**
     * Gives the list a fixed height equal to the sum of its rows, each measured without size
     * limits, so every row shows at once. An empty list keeps its current height.
     */
    private void lv_set_height(ItemListView lv)

    {
        int height = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        if (lv.getCount() > 0)

        {
            for (int i = 0; i < lv.getCount(); i++)
            {
                View item = lv.getAdapter().getView(i, null, lv);
                item.measure(desiredWidth, desiredWidth);
                ViewGroup.LayoutParams lp=item.getLayoutParams();
                int childHeight = item.getMeasuredHeight();
                height += childHeight;
            }

            ViewGroup.LayoutParams params=lv.getLayoutParams();
            params.height=height;

            lv.setLayoutParams(params);

        }

    }

    private void showEditDialog(String tag, String value1, String value2, String value3) {
        ScrollingActivity.EditPMDialogFragment fragment = ScrollingActivity.EditPMDialogFragment.newInstance(tag, value1, value2, value3);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        FragmentManager fm = ScrollingActivity.fm;
        // The dialog opens only when the activity's FragmentManager is set and the tag is not
        // empty. The tag also serves as the fragment tag.
        if (fm != null && !tag.isEmpty()) {
            fragment.show(fm, tag);
        }
    }

    /**
     * In minified mode, groups are expanded in their new order. Otherwise the list is reloaded and
     * lone superset marks are dropped. Both paths then redraw and rebuild the maps.
     */
    public void refreshList(){
        if(minify) {
            respawnSSet();reDraw();resetMaps();
        } else {
            listItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
            clearSet(false);reDraw();resetMaps();
        }
    }

    /**
     * Runs backwards so the lowest index is written last and wins. Example: supersets [0,2,2,1,1]
     * give {2:1, 1:3}.
     */
    public HashMap<Integer, Integer> getSupersetsTitleMap(){
        HashMap<Integer, Integer> IndexMap = new HashMap<>();
        for(int i=listItems.size();i>0;i--){
            if (listItems.get(i-1).getSuperset()>0) IndexMap.put(listItems.get(i-1).getSuperset(),i-1);
        }
        return IndexMap;
    }

    /**
     * Maps each position to its superset id, for example [0,2,2] gives {0:0, 1:2, 2:2}.
     */
    public HashMap<Integer, Integer> getSuperSetItems(){
        HashMap<Integer, Integer> IndexMap = new HashMap<>();
        for(int i=0;i<getItemCount();i++){
            IndexMap.put(i,listItems.get(i).getSuperset());
        }
        return IndexMap;
    }

    /**
     * Example: [0,2,2,1,1] gives {0:1, 2:2, 1:2}.
     */
    public HashMap<Integer, Integer> getCountSetItems(){
        HashMap<Integer, Integer> CounterMap = new HashMap<>();
        for(int i=0;i<listItems.size();i++){
            int c =0;
            if (CounterMap.containsKey(listItems.get(i).getSuperset())){
                c = CounterMap.get(listItems.get(i).getSuperset());
            }
            CounterMap.put(listItems.get(i).getSuperset() ,c+1);
        }
        return CounterMap;
    }

    /**
     * Runs forwards so the highest index wins. Example: [0,2,2,1,1] gives {2:2, 1:4}.
     */
    public HashMap<Integer, Integer> getSuperSetsBottomMap(){
        HashMap<Integer, Integer> BottomMap = new HashMap<>();
        for(int i=0;i<listItems.size();i++){
            if(listItems.get(i).getSuperset()>0) {
                BottomMap.put(listItems.get(i).getSuperset(),i);
            }
        }
        return BottomMap;
    }

    /**
     * Changes go to the database and to the in-memory items. With reDrawlist true, the list is
     * redrawn only if something changed.
     */
    public void clearSet(boolean reDrawlist){
        boolean set=false;
        if (listItems.size() > 1) {
            if (moveSet > 0) {
                sortSetList();
            } else {
                // drop superset marks from items that have no neighbour in the same superset
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getSuperset() > 0) {
                        if (((i == 0 && listItems.size() > 1) || listItems.size() == 1) && listItems.get(i + 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            set = true;
                            listItems.get(i).setSuperset(0);
                        }

                        if (i > 0 && i < listItems.size() - 1 && listItems.get(i + 1).getSuperset() != listItems.get(i).getSuperset() && listItems.get(i - 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }

                        if (i == listItems.size() - 1 && listItems.get(i - 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }

                        if (listItems.size() == 1) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }
                    }
                }
            }
        }else if(listItems.size()==1){
            // A single item has its mark cleared in the database only. reDraw reloads it from
            // there.
            deleteSet(listItems.get(0).get_cid());
            set = true;
        }

        if (set && reDrawlist) {
            reDraw();resetMaps();
        }
        moveSet=0;
    }

    /**
     * Works on a fresh copy from the database, not on listItems. Example: supersets [1,0,1] become
     * [1,1,0]: the third item swaps upward until its upper neighbour has the same superset.
     */
    void sortSetList() {
        List<TitleRecyclerItem> sortList = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);

        // move each superset item up until it sits next to its superset group
        for(int i=1;i<sortList.size();i++){
            if(sortList.get(i).getSuperset()>0){
                for(int k=i-1;k>=0;k--){
                    if(sortList.get(i).getSuperset()==sortList.get(k).getSuperset()){
                        for(int m=i;m>0;m--){
                            if(sortList.get(m).getSuperset()!=sortList.get(m-1).getSuperset()){
                                Collections.swap(sortList,m,m-1);
                            } else {break;}
                        }
                        break;
                    }
                }
            }
        }

        writeSortedList(sortList);
    }

    /**
     * Positions are written 1-based in list order, one update per item.
     */
    void writeSortedList(List<TitleRecyclerItem> sortList) {
        DataBaseHelper dbhs = new DataBaseHelper(ScrollingActivity.mctx);
        SQLiteDatabase sds = dbhs.getWritableDatabase(); // получаем доступ к БД
        ContentValues csv = new ContentValues();

        for(int i=0;i<sortList.size();i++){
            csv.put("position", i+1);
            sds.update("calendar", csv, "_id = ?", new String[]{sortList.get(i).get_cid()});
        }
        sds.close();
    }

    void deleteSet(String id) {
        DataBaseHelper dbhs = new DataBaseHelper(ScrollingActivity.mctx);
        SQLiteDatabase sds = dbhs.getWritableDatabase(); // получаем доступ к БД
        ContentValues csv = new ContentValues();
        csv.put("superset", 0);
        sds.update("calendar", csv, "_id = ?", new String[]{id});
        sds.close();
    }

    /**
     * Replaces listItems with a new list, unlike updateAdapterdata, which refills the same list
     * object.
     */
    public void reDraw(){
        listItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
        MainRecyclerAdapter.this.notifyDataSetChanged();
        for (int i = 0; i < listItems.size(); i++) {
            MainRecyclerAdapter.this.notifyItemChanged(i);
        }
    }

    /**
     * Saves the full list, then removes every grouped item that is not a group's first row.
     * Removal runs from the end so indices not yet visited stay valid. superSetsTitleMap must
     * match the current list.
     */
    void minifySSet(final RecyclerView.ViewHolder holder) {
        minify=true;
        normallistItems.addAll(listItems);

        for(int k=listItems.size()-1;k>-1;k--){
            if(!superSetsTitleMap.containsValue(k)&&listItems.get(k).getSuperset()>0) {
                listItems.remove(k);
                MainRecyclerAdapter.this.notifyItemRemoved(k);
            }
        }

        mDragStartListener.onStartDrag(holder);
    }

    /**
     * Each grouped entry of minifylistItems expands into all items of that group, in their saved
     * order. Other entries are copied as they are. An empty minifylistItems leaves the list empty.
     * Both buffers are cleared for the next minify.
     */
    void respawnSSet() {
        List<TitleRecyclerItem> minifyTemp = new ArrayList<>();

        for(int i = 0; i<minifylistItems.size();i++){
            int value = minifylistItems.get(i).getSuperset();
            if(value>0){
                for(int k = 0; k<normallistItems.size();k++){
                    if(normallistItems.get(k).getSuperset() == value)minifyTemp.add(minifyTemp.size(),normallistItems.get(k));
                }
            } else minifyTemp.add(minifyTemp.size(),minifylistItems.get(i));
        }
        minifylistItems.clear();
        normallistItems.clear();
        listItems = minifyTemp;
        MainRecyclerAdapter.this.notifyDataSetChanged();
        writeSortedList(minifyTemp);
        minify=false;
    }

    public void resetMaps(){
        superSetsTitleMap = getSupersetsTitleMap();
        superSetsBottomMap = getSuperSetsBottomMap();
        superSetsCountMap = getCountSetItems();
    }

    /**
     * Works on a copy of the configuration, so the context's own locale stays unchanged.
     */
    private Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Changes the shared configuration in place, so every later use of these resources sees the
     * new locale.
     */
    private void setApplicationLanguage(String lang) {
        Resources activityRes = ctx.getResources();
        Configuration activityConf = activityRes.getConfiguration();

        Locale newLocale = new Locale(lang);
        activityConf.setLocale(newLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

        Resources applicationRes = ctx.getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(newLocale);
        applicationRes.updateConfiguration(applicationConf,
                applicationRes.getDisplayMetrics());
    }

    /**
     * Drops needless decimals: 3.0 gives "3", 2.5 gives "2.5", 2.25 gives "2.25". d1 is the part
     * left after moving one decimal digit, for example 0.25*10 % 1 = 0.5. Locale.US always uses
     * '.' as the separator.
     */
    private static String fmt(double d)
    {
        String st = "";
        double d1 = d % 1 * 10 % 1;
        long d2 = (long) d;
        if(d == d2)
            st = String.format(Locale.US,"%d", d2);
        else
            if(d1 == 0)
                st = String.format(Locale.US,"%.1f", d);
            else
                st = String.format(Locale.US,"%.2f", d);
        return st;
    }

    /**
     * Same rounding as fmt, followed by "%" and the one_pm label, for example 2.5 gives "2.5% "
     * plus the label.
     */
    private static String fmtpm(double d, Context ctx)
    {
        String st = "";
        double d1 = d % 1 * 10 % 1;
        long d2 = (long) d;
        if(d == d2)
            st = String.format(Locale.US,"%d", d2) + "%" + " " + ctx.getString(R.string.one_pm);
        else
            if(d1 == 0)
                st = String.format(Locale.US,"%.1f", d) + "%" + " " + ctx.getString(R.string.one_pm);
            else
                st = String.format(Locale.US,"%.2f", d) + "%" + " " + ctx.getString(R.string.one_pm);
        return st;
    }

    private void showItemPopupMenu(View v, String p_id, View.OnClickListener mclick_ei) {
        //creating a popup menu
        final PopupMenu popupMenu = new PopupMenu(ctx, v);
        //inflating menu from xml resource
        popupMenu.inflate(R.menu.item_popup_menu);
        //adding click listener
        final Context context=v.getContext();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.podhod_edit:
                        mclick_ei.onClick(v);
                        return true;
                    case R.id.podhod_comment:
                        CommentWindow cw = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, p_id, false, "");
                        cw.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        cw.show(ScrollingActivity.fm, "t1");
                        return true;
                    case R.id.podhod_delete:
                        deletePodhod(p_id,context);
                        return true;
                    default:
                        return false;
                }
            }
        });
        setForceShowIcon(popupMenu);
        popupMenu.show();
        // close the menu automatically after three seconds
        new CountDownTimer(3000, 3000) {



            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                popupMenu.dismiss();

            }
        }.start();
    }
    void editPodhod(){
    }
    /**
     * Sets the menu's private "mPopup" helper through reflection so the icons show. Any failure is
     * caught and printed, and the menu then opens without icons.
     */
    private void setForceShowIcon(PopupMenu menu) {
        try {
            for (Field field : menu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * tempPodhodAdapter is static and must be set before this runs.
     */
    public void reDrawPodhod(){
        tempPodhodAdapter.notifyDataSetInvalidated();
    }

    public void updateAdapterdata(){
        listItems.clear();
        List<TitleRecyclerItem> updatedListItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
        listItems.addAll(updatedListItems);
        this.notifyDataSetChanged();
    }

    /**
     * The set is removed only after the user confirms. Its list and the tonnage are then
     * refreshed. Button labels use the stored lang locale.
     */
    void deletePodhod(final String podhod_id, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getLocalizedResources(context, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHelper dbhd = new DataBaseHelper(context);
                        SQLiteDatabase sdd = dbhd.getWritableDatabase(); // получаем доступ к БД
                        sdd.delete("podhod", "_id = ?", new String[]{podhod_id});
                        sdd.close();
                        tempPodhodAdapter.notifyDataSetInvalidated();
                        ScrollingActivity.tonnage_refresh(ScrollingActivity.mctx);
                    }
                });
        builder.setNegativeButton(getLocalizedResources(context, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View entryView = View.inflate(context, R.layout.delete_podhod_window, null);
        builder.setView(entryView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    MainRecyclerAdapter getCurrenAdapter() {
        return this;
    }

    /**
     * One set row. The constructor's max_pm, last_mp and last_pm fill maxpm, last_minpm and
     * last_maxpm.
     *
     * Values of one podhod row, in the order the constructor takes them.
     *
     * Holds one set row. Only km and time are read in this file.
     *
     * Values of one set row as read for the set list. The edit flow uses povtor and time.
     *
     * One saved set as passed to PodhodAdapter.
     *
     * One set as read for the main list.
     */
    // одна строка списка подходов
    private class PodhodItem{
        String id,comment, best_podhod_id;
        double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
        int povtor, work;

        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double max_pm, double last_mp, double last_pm, String best_podhod_id, String comment) {
            this.id      = id;
            this.kg      = kg;
            this.povtor  = povtor;
            this.km      = km;
            this.time    = time;
            this.podhod_pm = podhod_pm;
            this.work    = work;
            this.maxpm   = max_pm;
            this.last_minpm = last_mp;
            this.last_maxpm = last_pm;
            this.best_podhod_id = best_podhod_id;
            this.comment = comment;
        }
    }

    @Override
    public void onFocusChange(View view, boolean z) {}

    // =========================================================================
    // HISTORY ITEM FRAGMENT
    // =========================================================================
    /**
     * Dialog that shows the sets of one date. It is a public static class so the framework can
     * recreate it without an enclosing adapter instance.
     */
    public static class FragmentHistoryItem extends DialogFragment {
        ItemListView listView;
        TextView textViewPreviousDate;
        TextView textViewNextDate;
        TextView title;
        TextView date_title;
        TextView title_pm;
        TextView title_proc_pm;
        TextView title_ves;
        TextView title_povtor;
        TextView history_intens_t_switch;
        TextView history_intens_t1;
        TextView history_intens_title;
        TextView history_main_comment;
        ImageView history_next_image;
        ImageView history_prev_image;
        Switch intens_show;
        Context mctx;
        String calendar_id;
        String intensity_id;
        String exercise_id;
        String date;
        String nextDate;
        String lastDate;
        String historyDate;
        HashSet<String> intensMap;
        HashSet<String> colorMap;
        String pm;
        ConstraintLayout dialog_layout;
        ConstraintLayout middle_title;
        int type;
        Display display;

        /**
         * All state is assigned straight to fields. The dialog relies on mctx for preferences and
         * database access, so mctx must be non-null.
         */
        public static FragmentHistoryItem newInstance(String date, Context mctx, String calendar_id
                ,String intensity_id, String exercise_id, int type, String pm) {
            FragmentHistoryItem frag = new FragmentHistoryItem();
            frag.mctx = mctx;
            frag.calendar_id = calendar_id;
            frag.intensity_id = intensity_id;
            frag.exercise_id = exercise_id;
            frag.date = date;
            frag.type = type;
            frag.pm = pm;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                // onStart runs after onViewCreated, so this hidden soft-input mode replaces the
                // visible mode set there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Example: a 1080 px wide display gives a 972 px dialog.
                int width = (int) (size.x * 0.9);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Set title
                dialog.setTitle(getString(R.string.select_primary));

            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_history_item, container);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            listView = view.findViewById(R.id.history_item_listView);
            title = (TextView) view.findViewById(R.id.history_item);
            dialog_layout = view.findViewById(R.id.dialog_layout);
            middle_title = view.findViewById(R.id.cl_middle);
            date_title = view.findViewById(R.id.history_date);
            title_pm = view.findViewById(R.id.cl_pm_title);
            title_proc_pm = view.findViewById(R.id.cl_proc_pm_title);
            title_ves = view.findViewById(R.id.cl_ves_title);
            title_povtor = view.findViewById(R.id.cl_povtor_title);

            history_intens_t_switch = view.findViewById(R.id.history_intens_t_switch);
            history_intens_t1 = view.findViewById(R.id.history_intens_t1);
            history_intens_title = view.findViewById(R.id.history_intens_title);
            intens_show = view.findViewById(R.id.intens_show);
            history_main_comment = view.findViewById(R.id.history_main_comment_text);
            history_next_image = view.findViewById(R.id.history_next_image);
            history_prev_image = view.findViewById(R.id.history_prev_image);

            // Intensity controls are shown only for type 1.
            if(type != 1){
                history_intens_t_switch.setVisibility(View.GONE);
                history_intens_t1.setVisibility(View.GONE);
                history_intens_title.setVisibility(View.GONE);
                intens_show.setVisibility(View.GONE);
            }else{
                history_intens_t_switch.setVisibility(View.VISIBLE);
                history_intens_t1.setVisibility(View.VISIBLE);
                history_intens_title.setVisibility(View.VISIBLE);
                intens_show.setVisibility(View.VISIBLE);
            }

            // Setting both min and max width fixes the layout at 90% of the screen width, matching
            // the window width set in onStart.
            int dialog_width = (int) (ScrollingActivity.display_width * 0.9);
            dialog_layout.setMinWidth(dialog_width);
            dialog_layout.setMaxWidth(dialog_width);

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            intens_show.setChecked(gSettings.getBoolean("SHOW_INTENS_ON_HISTORY_ITEM", true));

            // Read once and captured by the prev and next click handlers. Toggling the switch
            // later changes only the list it reloads, not the filter those handlers use.
            final boolean use_intensity = gSettings.getBoolean("SHOW_INTENS_ON_HISTORY_ITEM", true);

            if (use_intensity) {
                // The initial date shown is the one getLastExrciseDate returns for the date passed
                // in. The intensity switch chooses between this intensity and "-1".
                historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, intensity_id);
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, intensity_id);
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate,exercise_id,intensity_id);
            } else {
                historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, "-1");
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, "-1");
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate, exercise_id, "-1");
            }

            // Find views for date navigation
            textViewPreviousDate = view.findViewById(R.id.history_date_previous);
            textViewNextDate = view.findViewById(R.id.history_date_next);
            textViewPreviousDate.setText(getNormalDate(lastDate));
            textViewNextDate.setTag(nextDate);

            history_next_image.setVisibility(View.GONE);

            // Must run before the click handlers are attached, because it sets the tags that the
            // prev and next handlers read with getTag().toString().
            updateList(use_intensity, historyDate);

            intens_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    gSettings.edit().putBoolean("SHOW_INTENS_ON_HISTORY_ITEM", isChecked).apply();
                    if (isChecked) {
                        // Reloads from the original date, not from the date currently shown, so
                        // toggling resets any prev or next navigation.
                        historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, intensity_id);
                    } else {
                        historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, "-1");
                    }
                    updateList(isChecked, historyDate);
                }
            });

            View.OnClickListener prevDateClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateBefore = textViewPreviousDate.getTag().toString();
                    updateList(use_intensity, dateBefore);
                }
            };

            View.OnClickListener nextDateClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateNext = textViewNextDate.getTag().toString();
                    updateList(use_intensity, dateNext);
                }
            };
            View.OnClickListener purchaseModalClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseModalFragment purchase_frag = PurchaseModalFragment.newInstance(ScrollingActivity.display_width);
                    purchase_frag.show(ScrollingActivity.fm, "Purchase");
                }
            };
            // Date navigation is only available after purchase; otherwise show the purchase dialog

            if(ScrollingActivity.checkPurcashe()) {

                history_prev_image.setOnClickListener(prevDateClick);
                textViewPreviousDate.setOnClickListener(prevDateClick);
                history_next_image.setOnClickListener(nextDateClick);
                textViewNextDate.setOnClickListener(nextDateClick);
            }else {
                history_prev_image.setOnClickListener(purchaseModalClick);
                textViewPreviousDate.setOnClickListener(purchaseModalClick);
                history_next_image.setOnClickListener(purchaseModalClick);
                textViewNextDate.setOnClickListener(purchaseModalClick);
            }

        }


        private void updateList(boolean use_intensity, String historyDate) {
            if (use_intensity) {
                this.historyDate = historyDate;
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, intensity_id);
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate,exercise_id,intensity_id);

            } else {
                this.historyDate = historyDate;
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, "-1");
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate, exercise_id, "-1");
            }
            textViewPreviousDate.setText(getNormalDate(lastDate));
            textViewPreviousDate.setTag(lastDate);
            // Hides the next link when the next date is today or later.
            if(checkDateOnFuture(nextDate)){
                textViewNextDate.setVisibility(View.GONE);
                history_next_image.setVisibility(View.GONE);
            }else{
                textViewNextDate.setVisibility(View.VISIBLE);
                history_next_image.setVisibility(View.VISIBLE);
            }

            // lastDate must be non-null. An empty string means there is no earlier session, so the
            // previous link is hidden.
            if(lastDate.equals("")){
                textViewPreviousDate.setVisibility(View.GONE);
                history_prev_image.setVisibility(View.GONE);
            }else{
                textViewPreviousDate.setVisibility(View.VISIBLE);
                history_prev_image.setVisibility(View.VISIBLE);
            }

            // This block sets the next link's visibility again after the future-date check above,
            // so its outcome is what is shown. The link is hidden and its text cleared when the
            // next date equals the displayed one.
            if (nextDate.equals(historyDate)) {
                textViewNextDate.setText("");
                textViewNextDate.setVisibility(View.GONE);
                history_next_image.setVisibility(View.GONE);
            } else {
                textViewNextDate.setText(getNormalDate(nextDate));
                textViewNextDate.setVisibility(View.VISIBLE);
                history_next_image.setVisibility(View.VISIBLE);
            }
            textViewNextDate.setTag(nextDate);

            ArrayList<PodhodHistoryItem> al = getData(intensity_id, exercise_id, historyDate, use_intensity);
            String main_comment = "";
            // With an empty list, the comment view keeps whatever visibility and text it had
            // before.
            if(al.size() > 0) {
                // calendar.comment is the same for every row of one session, so the first item's
                // value stands for the whole date.
                main_comment = al.get(0).main_comment;
                if (main_comment.isEmpty()){
                    history_main_comment.setVisibility(View.GONE);
                }else{
                    history_main_comment.setVisibility(View.VISIBLE);
                    history_main_comment.setText(main_comment);
                }
            }

            colorMap = new HashSet<>();
            intensMap = new HashSet<>();
            Boolean multiPodhodColors = false;
            if (al.size() > 0) {
                for (int i = 0; i < al.size(); i++) {
                    colorMap.add(al.get(i).int_color);
                    intensMap.add(al.get(i).intens);
                }
            }
            // setTitle must run before the adapter is built, because it may replace pm with the
            // value for this date, and that pm is handed to PodhodHistoryAdapter.
            setTitle(intensMap);

            // More than one distinct colour means rows on this date have different intensities,
            // and the adapter is told so it can colour them apart.
            if (colorMap.size() > 1) {
                multiPodhodColors = true;
            }
            listView.setAdapter(new PodhodHistoryAdapter(mctx, al, type,  pm, calendar_id, intensity_id, exercise_id, multiPodhodColors));
            lv_set_height(listView);

            // The column header row is hidden when there are no sets for the date.
            if (listView.getCount() < 1) {
                middle_title.setVisibility(View.GONE);
            } else {
                middle_title.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns true when dateToCheck ("yyyy-MM-dd") is today or later. An empty string returns
         * false.
         */
        private boolean checkDateOnFuture(String dateToCheck) {
            boolean checkDate = false;
            if(!dateToCheck.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                Date trainingDate = sdf.parse(dateToCheck, new ParsePosition(0));
                Date currentDate = Calendar.getInstance().getTime();
                c.setTime(trainingDate);
                // Today is formatted and parsed back so the time of day is dropped. Without this,
                // a session dated today would compare as before now and equals would never match.
                String date2 = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
                Date curDate = sdf.parse((date2), new ParsePosition(0));
                if (trainingDate.after(curDate) || trainingDate.equals(curDate)) {
                    checkDate = true;
                }
            }
            return checkDate;
        }

        private ArrayList<PodhodHistoryItem> getData(String intens, String ex, String d, boolean use_intensity) {
            ArrayList<PodhodHistoryItem> alpool = new ArrayList<>();
            // The database is opened here and closed at the end of this method. The cursors must
            // be read before db.close().
            DataBaseHelper dbh = new DataBaseHelper(mctx);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // SQLite lets the bare calendar._id column come from the row holding
            // MAX(DATE(training_date)), so the subquery picks the latest session strictly before d
            // for this exercise and intensity. This query always filters by intensity, even when
            // use_intensity is false.
            Cursor paramCursor = db.rawQuery("SELECT MAX(podhod.podhod_pm) AS MAXIMUM, MIN(podhod.podhod_pm) AS MINIMUM FROM calendar " +
                            "JOIN podhod ON podhod.calendar_id = calendar._id " +
                            "WHERE calendar._id = (SELECT cal_id FROM (SELECT MAX(DATE(training_date) ) " +
                            "AS last_date, calendar._id AS cal_id FROM calendar " +
                            "WHERE DATE(training_date) < DATE(?) " +
                            "AND intensity_id = ? " +
                            "AND exercise_id = ?))"
                    , new String[]{d, intens, ex});
            // An aggregate without GROUP BY always returns one row, so rowCount is 1 even with no
            // match. The MAX and MIN are then NULL and both fall back to 0.
            int rowCount = paramCursor.getCount();
            double pm_max = 0;
            double pm_min = 0;
            if (rowCount > 0) {
                paramCursor.moveToNext();
                pm_max = (!paramCursor.isNull(0)) ? paramCursor.getDouble(0) : 0;
                pm_min = (!paramCursor.isNull(1)) ? paramCursor.getDouble(1) : 0;
            }
            Cursor showCursor;
            // With use_intensity, only sets of this intensity are listed. Otherwise every set of
            // the exercise on that date is listed, whatever its intensity. The column order must
            // match the getters below.
            if (use_intensity) {
                showCursor = db.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, calendar.intensity_id, intensity.colour_int, podhod.comment, calendar.comment " +
                                "FROM calendar " +
                                "JOIN podhod ON podhod.calendar_id = calendar._id " +
                                "LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id " +
                                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                                "WHERE calendar.exercise_id = ? " +
                                "AND calendar.intensity_id = ? " +
                                "AND DATE(calendar.training_date) =  DATE(?)"

                        , new String[]{ex, intens, d});
            } else {
                showCursor = db.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, calendar.intensity_id, intensity.colour_int, podhod.comment, calendar.comment " +
                                "FROM calendar " +
                                "JOIN podhod ON podhod.calendar_id = calendar._id " +
                                "LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id " +
                                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                                "WHERE calendar.exercise_id = ? " +
                                "AND DATE(calendar.training_date) = DATE(?)"
                        , new String[]{ex, d});
            }
            for (int i = 0; i < showCursor.getCount(); i++) {
                showCursor.moveToNext();
                String _id = showCursor.getString(0);
                double cur_kg = showCursor.getDouble(1);
                int cur_povtor = showCursor.getInt(2);
                double distance = showCursor.getDouble(3);
                double time = showCursor.getDouble(4);
                double podhod_pm = showCursor.getDouble(5);
                int work = showCursor.getInt(6);
                double max_pm = showCursor.getDouble(7);
                String PR_id = showCursor.getString(8);
                String intens_id = showCursor.getString(9);
                // Sets whose session has no matching intensity row are shown in grey "#d3d3d3".
                String int_color = (!showCursor.isNull(10)) ? showCursor.getString(10) : "#d3d3d3";
                String comment = (!showCursor.isNull(11)) ? showCursor.getString(11) : "";
                String main_comment = (!showCursor.isNull(12)) ? showCursor.getString(12) : "";
                // Every item carries the same pm_min and pm_max from the previous session.
                alpool.add(new PodhodHistoryItem(_id, cur_kg, cur_povtor,
                        distance, time, podhod_pm,
                        work, max_pm, pm_min, pm_max, PR_id, intens_id, int_color, comment, main_comment));
            }
            showCursor.close();
            db.close();
            return alpool;
        }

        void setTitle(HashSet s) {
            String html = "";
            String titleDate;
            // An empty historyDate means nothing earlier exists. titleDate "0" then marks that the
            // pm lookup below is skipped.
            if (historyDate.isEmpty()) {
                date_title.setText(getString(R.string.no_previous));
                titleDate = "0";
            } else {
                titleDate = historyDate;
                date_title.setText(getNormalDate(titleDate));
            }
            DataBaseHelper dbh = new DataBaseHelper(mctx);
            SQLiteDatabase db = dbh.getWritableDatabase();
            Cursor intensCursor;
            SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            // HashSet order is unspecified, so the order of intensity names in the title can vary
            // between loads.
            Iterator i = s.iterator();
            while (i.hasNext()) {
                String intens = String.valueOf(i.next());
                // Intensity "0" has no row to look up and is shown as a grey "none".
                if (intens.equals("0")) {
                    if (html.isEmpty()) {
                        html = html + "<font color=" + "#d3d3d3" + ">" + getString(R.string.none).toLowerCase() + "</font>";
                    } else {
                        html = html + ", <font color=" + "#d3d3d3" + ">" + getString(R.string.none).toLowerCase() + "</font>";
                    }
                } else {
                    intensCursor = db.rawQuery("SELECT name_int_ru, name_int_en, colour_int FROM intensity WHERE _id = ?", new String[]{intens});
                    if (intensCursor.getCount() > 0) {
                        intensCursor.moveToFirst();
                        // Only "ru" selects the Russian name. Any other language setting uses the
                        // English column.
                        String lang = gSettings.getString("SELECTED_LANGUAGE", "en");
                        if (lang.toLowerCase().equals("ru")) {
                            if (html.isEmpty()) {
                                // colour_int is inserted unquoted as the font colour attribute for
                                // Html.fromHtml.
                                html = html + "<font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(0).toLowerCase() + "</font>";
                            } else {
                                html = html + ", <font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(0).toLowerCase() + "</font>";
                            }
                        } else {
                            if (html.isEmpty()) {
                                html = html + "<font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(1).toLowerCase() + "</font>";
                            } else {
                                html = html + ", <font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(1).toLowerCase() + "</font>";
                            }
                        }
                    }
                    intensCursor.close();
                }
            }
            if (!titleDate.equals("0")) {
                // As above, SQLite takes _id and pm from the row with the latest date_pm on or
                // before titleDate, so the cursor holds at most one row.
                Cursor paramCursor = db.rawQuery("SELECT _id, exercise_id, MAX(date_pm), pm FROM pm " +
                                "WHERE DATE(date_pm) <= DATE(?) " +
                                "AND exercise_id = ? ORDER BY pm DESC"
                        , new String[]{titleDate, exercise_id});
                // moveToFirst on every pass reads the same single row. A NULL pm becomes "0".
                for (int j = 0; j < paramCursor.getCount(); j++) {
                    paramCursor.moveToFirst();
                    pm = (!paramCursor.isNull(3)) ? paramCursor.getString(3) : "0";
                }
                paramCursor.close();
            }
            db.close();
            history_intens_title.setText(Html.fromHtml(html));
        }

        /**
         * One set as read for the history dialog. It also carries the intensity name, its color
         * string and the day's comment.
         */
        class PodhodHistoryItem {
            String intens, int_color, id, comment, main_comment;
            double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
            int povtor, work;

            String best_podhod_id; // для определения кубка

            PodhodHistoryItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String intens, String int_color, String comment, String main_comment) {
                this.id = id;
                this.kg = kg;
                this.povtor = povtor;
                this.km = km;
                this.time = time;
                this.podhod_pm = podhod_pm;
                this.work = work;
                this.maxpm = maxpm;
                this.last_minpm = last_minpm;
                this.last_maxpm = last_maxpm;
                this.best_podhod_id = best_podhod_id;
                this.intens = intens;
                this.int_color = int_color;
                this.comment = comment;
                this.main_comment = main_comment;
            }

        }

        /**
         * Binds the history sets. Besides the row views, getView also toggles the dialog's shared
         * header views (title_pm, title_ves and others). The headers therefore end up matching the
         * type, which is the same for every row.
         */
        class PodhodHistoryAdapter extends ArrayAdapter<PodhodHistoryItem> {
            int type;
            String pm;
            String history_date;
            boolean showColor;
            String exercise_id, intensivity_id, calendar_id;


            @Override
            public void notifyDataSetInvalidated() {
                super.notifyDataSetInvalidated();
            }

            private PodhodHistoryAdapter(Context context, List<PodhodHistoryItem> podhod, int type, String pm, String calendar_id, String intensivity_id, String exercise_id, boolean showColor) {
                super(context, R.layout.main_podhod_item, podhod);
                this.type = type;
                this.pm = pm;
                this.calendar_id = calendar_id;
                this.intensivity_id = intensivity_id;
                this.exercise_id = exercise_id;
                this.showColor = showColor;
            }

            @Override
            public View getView(int position, View covertView, ViewGroup parent) {

                PodhodHistoryItem podhods = getItem(position);

                View root;
                if (covertView == null) {
                    root = LayoutInflater.from(getContext()).inflate(R.layout.main_history_podhod_item, null);
                } else {
                    root = covertView;
                }
                root.setTag(podhods.id);

                TextView pi_num = (TextView) root.findViewById(R.id.pi_num);
                TextView pi_field1 = (TextView) root.findViewById(R.id.pi_field1);
                TextView pi_field2 = (TextView) root.findViewById(R.id.pi_field2);

                TextView podhod_comment = (TextView) root.findViewById(R.id.podhod_comment);
                TextView pi_pm = (TextView) root.findViewById(R.id.pi_pm);
                TextView pi_proc_pm = (TextView) root.findViewById(R.id.pi_proc_pm);

                ImageView tr_trophy = (ImageView) root.findViewById(R.id.tr_trophy);
                ImageView tr_arrow = (ImageView) root.findViewById(R.id.tr_arrow);

                LinearLayout intens_color = (LinearLayout) root.findViewById(R.id.intens_color);


                pi_num.setTextColor(Color.LTGRAY);
                pi_field1.setTextColor(Color.LTGRAY);
                pi_field2.setTextColor(Color.LTGRAY);
                pi_pm.setTextColor(Color.LTGRAY);
                pi_proc_pm.setTextColor(Color.LTGRAY);

                // показываем комент подхода, если он есть
                if (podhods.comment.isEmpty()) {
                    podhod_comment.setVisibility(View.GONE);
                } else {
                    podhod_comment.setVisibility(View.VISIBLE);
                    podhod_comment.setText(podhods.comment);
                }

                pi_num.setText(String.valueOf(position + 1));

                // Every optional header and column is hidden first, and only the weight case turns
                // them back on. This way a header never stays visible for other types.
                intens_color.setVisibility(View.GONE);
                title_proc_pm.setVisibility(View.GONE);
                pi_proc_pm.setVisibility(View.GONE);
                title_pm.setVisibility(View.GONE);
                history_intens_t_switch.setVisibility(View.GONE);
                history_intens_t1.setVisibility(View.GONE);
                history_intens_title.setVisibility(View.GONE);
                intens_show.setVisibility(View.GONE);

                String lab_1 = "";
                String lab_2 = "";
                switch (type) {
                    case 1: // Интенсивность
                        history_intens_t_switch.setVisibility(View.VISIBLE);
                        history_intens_t1.setVisibility(View.VISIBLE);
                        history_intens_title.setVisibility(View.VISIBLE);
                        intens_show.setVisibility(View.VISIBLE);

                        title_pm.setVisibility(View.VISIBLE);

                        lab_1 = fmt(podhods.kg);
                        lab_2 = String.valueOf(podhods.povtor);
                        pi_pm.setText("~" + fmt(podhods.podhod_pm));

                        // The percent is shown only when pm is neither "0" nor empty. Example: kg
                        // = 100 and pm = "125" give 100 / 1.25 = 80, shown as "80%".
                        if (!pm.equals("0") && !pm.equals("")) {
                            String podhod_proc_pm = fmt(Math.round(Double.valueOf(podhods.kg) / (Double.valueOf(pm) / 100)));
                            pi_proc_pm.setText(podhod_proc_pm + "%");
                            pi_proc_pm.setVisibility(View.VISIBLE);
                            title_proc_pm.setVisibility(View.VISIBLE);
                        } else {
                            pi_proc_pm.setVisibility(View.GONE);
                            title_proc_pm.setVisibility(View.GONE);
                        }

                        if (podhods.podhod_pm > podhods.last_maxpm  && podhods.last_maxpm > 0 ) {
                            tr_arrow.setImageResource(R.drawable.up_arrow);
                        }
                        if (podhods.podhod_pm < podhods.last_minpm && podhods.last_minpm > 0 ) {
                            tr_arrow.setImageResource(R.drawable.down_arrow);
                        }

                        // int_color must be a string Color.parseColor accepts, such as "#RRGGBB".
                        // Otherwise parseColor throws an IllegalArgumentException.
                        if (showColor) {
                            intens_color.setVisibility(View.VISIBLE);
                            intens_color.setBackgroundColor(Color.parseColor(podhods.int_color));
                        }

                        break;

                    case 2: // Повторы
                        // In the non-weight modes the weight header is relabeled to name what the
                        // first column now holds.
                        title_ves.setText(getString(R.string.povtor));
                        lab_1 = String.valueOf(podhods.povtor);
                        pi_field1.setVisibility(View.VISIBLE);

                        pi_pm.setVisibility(View.GONE);
                        pi_field2.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        title_povtor.setVisibility(View.GONE);

                        break;

                    // Time mode and time + pause mode display the same way here.
                    case 3: // Время
                    case 6: // время + пауза
                        title_ves.setText(getString(R.string.time));
                        lab_1 = fmt(podhods.time);
                        pi_field2.setVisibility(View.GONE);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        title_povtor.setVisibility(View.GONE);
                        break;
                    case 4: // км + время
                        title_ves.setText(getString(R.string.km_short));
                        title_povtor.setText(getString(R.string.time));
                        lab_1 = fmt(podhods.km);
                        lab_2 = fmt(podhods.time);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        break;
                    case 5: // повторы + время
                    case 7: // повторы + время + паузы
                        title_ves.setText(getString(R.string.povtor));
                        title_povtor.setText(getString(R.string.time));
                        lab_1 = String.valueOf(podhods.povtor);
                        lab_2 = fmt(podhods.time);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        break;
                }
                pi_field1.setText(lab_1);
                pi_field2.setText(lab_2);

                if (podhods.work == 1) {
                    pi_num.setBackgroundResource(R.drawable.svg_oval);
                } else {
                    // A transparent drawable replaces the oval, so reused rows lose the marker.
                    pi_num.setBackgroundResource(R.drawable.background_transparent);
                }

                // The trophy row gets the accent color. INVISIBLE keeps the trophy's slot so the
                // columns line up.
                if (podhods.id.equals(podhods.best_podhod_id)) {
                    tr_trophy.setImageResource(R.drawable.ic_trophy);
                    tr_trophy.setVisibility(View.VISIBLE);

                    pi_num.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_field1.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_field2.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_pm.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_proc_pm.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                } else {
                    tr_trophy.setVisibility(View.INVISIBLE);

                    pi_num.setTextColor(Color.LTGRAY);
                    pi_field1.setTextColor(Color.LTGRAY);
                    pi_field2.setTextColor(Color.LTGRAY);
                    pi_pm.setTextColor(Color.LTGRAY);
                    pi_proc_pm.setTextColor(Color.LTGRAY);
                }

                return root;
            }

        }

        /**
         * Turns a "yyyy-MM-dd" string into a short weekday, day and month label in the device
         * locale. An empty input returns an empty string.
         */
        String getNormalDate(String date_str) {

            String type_name = "";
            if (!date_str.isEmpty()) {
                ParsePosition pos = new ParsePosition(0);  // для parse
                String pattern = "yyyy-MM-dd";  // наш date паттрен
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                Date date = sdf.parse(date_str, pos); // переходим к Дате

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);


                SimpleDateFormat dateFormat = new SimpleDateFormat("EE, dd MMM", Locale.getDefault());
                type_name = dateFormat.format(calendar.getTime());
                // The first letter is uppercased because some locales format weekday names in
                // lowercase.
                type_name = type_name.substring(0, 1).toUpperCase() + type_name.substring(1);
            }
            return type_name;
        }

        // 20dp per row, at most 15 rows
        void lv_set_height(ListView listView) {
            int items = listView.getCount();
            if (items > 15) items = 15;

            // The row height is rounded to pixels before multiplying by the row count. At density
            // 2.625, 20 dp becomes 52.5, which rounds to 53 px, and 15 rows give 795 px.
            int total_height = Math.round(mctx.getResources().getDisplayMetrics().density * 20.0f) * items;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = total_height;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Binds one exercise's sets. The type is fixed per adapter instance, so every row of one list
     * shows and hides the same columns.
     */
    private class PodhodAdapter extends ArrayAdapter<PodhodItem> {
        String exercise_id, intensivity_id, calendar_id;
        int type;
        String pm;

        /**
         * Reloads the rows from the database with the ids kept at construction, then redraws. The
         * ids are stored only so this reload can rebuild the same list.
         */
        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // The list is cleared before refilling so rows are not duplicated.
            clear();
            addAll(getDataPodhod(calendar_id, intensivity_id, exercise_id));
            notifyDataSetChanged();
        }

        private PodhodAdapter(Context context, List<PodhodItem> podhod, int type, String pm, String calendar_id, String intensivity_id, String exercise_id) {
            super(context, R.layout.main_podhod_item, podhod);
            this.type = type;
            this.pm = pm;
            this.calendar_id = calendar_id;
            this.intensivity_id = intensivity_id;
            this.exercise_id = exercise_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PodhodItem podhods = getItem(position);
            View root;
            if (convertView == null) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.main_podhod_item, null);
            } else {
                root = convertView;
            }

            // The tag holds the set's database id, so a row view can be mapped back to its record.
            root.setTag(podhods.id);

            TextView pi_num = (TextView) root.findViewById(R.id.pi_num);
            TextView pi_field1 = (TextView) root.findViewById(R.id.pi_field1);
            TextView pi_field2 = (TextView) root.findViewById(R.id.pi_field2);
            TextView pi_pm = (TextView) root.findViewById(R.id.pi_pm);
            TextView pi_proc_pm = (TextView) root.findViewById(R.id.pi_proc_pm);
            ImageView tr_trophy = (ImageView) root.findViewById(R.id.tr_trophy);
            ImageView tr_arrow = (ImageView) root.findViewById(R.id.tr_arrow);
            TextView coommentTextView = (TextView) root.findViewById(R.id.coommentTextView);

            // A null or empty comment hides the comment line. A non-empty one shows it.
            if (podhods.comment != null && !podhods.comment.isEmpty()) {
                coommentTextView.setText(podhods.comment);
                coommentTextView.setVisibility(View.VISIBLE);
            } else {
                coommentTextView.setVisibility(View.GONE);
            }

            pi_num.setTextColor(Color.LTGRAY);
            pi_field1.setTextColor(Color.LTGRAY);
            pi_field2.setTextColor(Color.LTGRAY);
            pi_pm.setTextColor(Color.LTGRAY);
            pi_proc_pm.setTextColor(Color.LTGRAY);

            // Rows are numbered from 1, not from the 0-based position.
            pi_num.setText(String.valueOf(position + 1));

            String lab_1 = "";
            String lab_2 = "";

            switch (type) {
                // Weight mode shows weight, reps, the set's estimated PM and the weight as a
                // percent of the exercise PM.
                case 1: // Интенсивность
                    lab_1 = fmt(podhods.kg);
                    lab_2 = String.valueOf(podhods.povtor);
                    pi_pm.setText("~" + fmt(podhods.podhod_pm));
                    // A PM of "0" hides the percent column, which also avoids dividing by zero.
                    // For kg = 75 and pm = "120", 75 / 1.2 = 62.5, which rounds to 63 and shows
                    // "63%".
                    if (!this.pm.equals("0")) {
                        String podhod_proc_pm  = fmt(Math.round(Double.valueOf(podhods.kg)/(Double.valueOf(this.pm)/100)));
                        pi_proc_pm.setText(podhod_proc_pm + "%");
                        // This runs on every bind, so each time a row is redrawn its percent is
                        // written back to the database again.
                        saveProcPM(podhods.id, podhod_proc_pm);
                    } else {
                        pi_proc_pm.setVisibility(View.GONE);
                    }

                    // The up arrow is shown when this set beats the last maximum, and the down
                    // arrow when it falls below the last minimum. A last value of 0 means there is
                    // nothing to compare against, so no arrow is set. If both tests pass, the down
                    // arrow wins because it is applied second.
                    if (podhods.podhod_pm > podhods.last_maxpm  && podhods.last_maxpm > 0 ) {
                        tr_arrow.setImageResource(R.drawable.up_arrow);
                    }
                    if (podhods.podhod_pm < podhods.last_minpm && podhods.last_minpm > 0 ) {
                        tr_arrow.setImageResource(R.drawable.down_arrow);
                    }

                    break;
                case 2: // Повторы
                    lab_1 = String.valueOf(podhods.povtor);
                    pi_field1.setVisibility(View.VISIBLE);

                    pi_pm.setVisibility(View.GONE);
                    pi_field2.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);

                    break;
                case 3: // Время
                    lab_1 = fmt(podhods.time);
                    pi_field2.setVisibility(View.GONE);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 4: // км + время
                    lab_1 = fmt(podhods.km);
                    lab_2 = fmt(podhods.time);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 5: // повторы + время
                case 7: // повторы + время + паузы
                    lab_1 = String.valueOf(podhods.povtor);
                    lab_2 = fmt(podhods.time);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 6: // время + пауза
                    lab_1 = fmt(podhods.time);
                    pi_field2.setVisibility(View.GONE);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
            }
            pi_field1.setText(lab_1);
            pi_field2.setText(lab_2);

            // work == 1 gets the oval marker. Other rows clear the background explicitly, because
            // a reused convertView may still carry the oval.
            if (podhods.work == 1) {
                pi_num.setBackgroundResource(R.drawable.svg_oval);
            } else {
                pi_num.setBackground(null);
            }

            // The set whose id equals best_podhod_id gets the trophy and the accent color on every
            // text field.
            if (podhods.id.equals(podhods.best_podhod_id)) {
                tr_trophy.setImageResource(R.drawable.ic_trophy);
                tr_trophy.setVisibility(View.VISIBLE);

                pi_num.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_field1.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_field2.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_pm.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_proc_pm.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
            } else {
                // INVISIBLE rather than GONE keeps the trophy's space, so the columns stay aligned
                // across rows.
                tr_trophy.setVisibility(View.INVISIBLE);

                pi_num.setTextColor(Color.LTGRAY);
                pi_field1.setTextColor(Color.LTGRAY);
                pi_field2.setTextColor(Color.LTGRAY);
                pi_pm.setTextColor(Color.LTGRAY);
                pi_proc_pm.setTextColor(Color.LTGRAY);
            }

            return root;
        }

        /**
         * Stores the computed percent in calculated_pm of the podhod row with this _id. It opens
         * and closes its own database handle on each call.
         */
        void saveProcPM(String itemId, String percent) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(ScrollingActivity.mctx);
            SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("calculated_pm", percent);
            database.update("podhod", contentValues, "_id=?", new String[]{itemId});
            database.close();
        }

    }

    /**
     * Holds the views for an exercise card with a set list, two numeric input fields with plus and
     * minus buttons, and a pop-up item menu.
     */
    class BodyWeightRepsDurationViewHolder extends RecyclerView.ViewHolder {
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_podhod;
        ConstraintLayout cl_time;
        TextView cl_time_title;
        TextView cl_time_value;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ConstraintLayout cl_main_item_top;
        ConstraintLayout cl_povtor;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        TextView main_comment;
        ConstraintLayout cl_comment;
        ImageButton button_ex_history;
        ImageButton button_ex_apply;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ImageButton main_item_top_menu_button;
        TextView superset_title;
        ConstraintLayout cl_bottom_big_layout;
        CardView item_card;
        ItemListView main_item_podhod_listview;
        ConstraintLayout main_item_top_menu_layout;
        ConstraintLayout cl_middle;
        ImageView main_item_top_gm_image;
        ConstraintLayout item_border;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        SharedPreferences gSettings;
        String checked_podhod_id = "";
        int moveSet;

        // Fills the input fields with the reps and time of the last recorded set of the exercise
        void getLastPodhodValue(String tag, double idlex){

            // A new helper and database handle are opened on every call, so both the cursor and
            // the database are closed at the end.
            DataBaseHelper myDbHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db=myDbHelper.getReadableDatabase();
            // With an aggregate and no GROUP BY, SQLite always returns exactly one row, and the
            // bare columns come from the row holding the largest _id. If the exercise has no sets,
            // that row is all NULL, so getCount() is still 1 and the fields are emptied through
            // the isNull checks below rather than the else branch.
            Cursor cursor=db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?", new String[] {String.valueOf(tag)});
            String povtorTxt = "";
            String timeTxt = "";

            if(cursor.getCount() > 0){
                cursor.moveToNext();
                // Index 2 is povtor and index 4 is time, matching the SELECT column order. A NULL
                // in either column leaves that field as an empty string.
                if(!cursor.isNull(2)) {povtorTxt = cursor.getString(2);}
                if(!cursor.isNull(4)) {timeTxt = cursor.getString(4);}

                // The first field receives povtor and the second receives time.
                main_item_ex_field1_value.setText(String.valueOf(povtorTxt));
                main_item_ex_field2_value.setText(String.valueOf(timeTxt));
            }
            else{
                main_item_ex_field1_value.setText(String.valueOf(""));
                main_item_ex_field2_value.setText(String.valueOf(""));
            }
            cursor.close();
            db.close();
        }

        BodyWeightRepsDurationViewHolder(View v){
            super(v);
            item_border = v.findViewById(R.id.item_border);
            superset_title = v.findViewById(R.id.superset_title);
            cl_bottom_big_layout = v.findViewById(R.id.cl_bottom_big_layout);
            item_card = v.findViewById(R.id.item_card);
            cl_main_item_top = v.findViewById(R.id.cl_main_item_top);
            main_item_top_title = v.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = v.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = v.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = v.findViewById(R.id.main_item_top_menu_layout);
            // Seeds the Integer tag that the menu handler casts before any click can reach it.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = v.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = v.findViewById(R.id.main_item_menu_delete);
            cl_middle = v.findViewById(R.id.cl_middle);
            cl_podhod = v.findViewById(R.id.cl_podhod);
            cl_podhod_title = v.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = v.findViewById(R.id.cl_podhod_value);
            cl_povtor = v.findViewById(R.id.cl_povtor);
            cl_povtor_title = v.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = v.findViewById(R.id.cl_povtor_value);
            cl_time = v.findViewById(R.id.cl_time);
            cl_time_title = v.findViewById(R.id.cl_time_title);
            cl_time_value = v.findViewById(R.id.cl_time_value);
            main_item_podhod_listview = v.findViewById(R.id.main_item_podhod_listview);
            cl_bottom = v.findViewById(R.id.cl_bottom);
            // The card starts collapsed. The header tap is what shows cl_bottom and the history
            // button.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = v.findViewById(R.id.main_item_ex_title);
            main_item_ex_field1_value = v.findViewById(R.id.main_item_ex_field1_value);
            main_item_ex_field2_value = v.findViewById(R.id.main_item_ex_field2_value);
            main_comment = v.findViewById(R.id.main_item_comment);
            cl_comment = v.findViewById(R.id.cl_comment);
            button_ex_history = v.findViewById(R.id.ex_history);
            button_ex_apply = v.findViewById(R.id.ex_apply);
            button_ex_ves_p = v.findViewById(R.id.ves_p);
            button_ex_ves_m = v.findViewById(R.id.ves_m);
            button_ex_povtor_p = v.findViewById(R.id.povtor_p);
            button_ex_povtor_m = v.findViewById(R.id.povtor_m);
            t_start = v.findViewById(R.id.t_start);
            t_auto_txt = v.findViewById(R.id.t_auto_txt);
            progressBar = v.findViewById(R.id.item_progressBar);
            item_progressbar_background = v.findViewById(R.id.item_progressbar_background);

            // The set columns and list start hidden until showPodhodTitle(true) is called.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_time.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            button_ex_history.setVisibility(View.GONE);

            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    button_ex_history.setVisibility(View.GONE);
                    // The tag of the tapped row is copied onto the list view, which then carries
                    // the currently chosen set.
                    main_item_podhod_listview.setTag(v.getTag());
                }
            });

            // Each field gets its own filter array with different limits: 999.0 for the first
            // field and 999.99 for the second.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new NumInputFilter(3, 0, 999.0);
            InputFilter[] filterArray2 = new InputFilter[1];
            filterArray2[0] = new NumInputFilter(5, 2, 999.99);

            if(main_item_ex_field1_value != null){
                main_item_ex_field1_value.setFilters(filterArray);
            }
            if(main_item_ex_field2_value != null){
                main_item_ex_field2_value.setFilters(filterArray2);
            }

            // One listener serves all four plus and minus buttons, dispatching on the clicked
            // view's id. After any of them, hide_fab(false, ctx) is called.
            View.OnClickListener ONCLICK = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ves_m:
                            // An empty field or a lone "." would make Double.valueOf throw
                            // NumberFormatException, so both cases fall back to "1".
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")){
                                String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - 1);
                                main_item_ex_field1_value.setText(vesT);
                                // Floors the first field at 1. For example, "1" becomes 0 after
                                // the decrement and is reset to "1".
                                if(Integer.valueOf(main_item_ex_field1_value.getText().toString()) <= 0){
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field1_value.setText("1");
                            }
                            break;
                        case R.id.ves_p:
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")){
                                String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) + 1);
                                main_item_ex_field1_value.setText(vesT);
                            }
                            else{
                                main_item_ex_field1_value.setText("1");
                            }
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")){
                                // Decrements only above 1, so the result never drops below 1. For
                                // example, 3 becomes 2, while 1.5 or 1 becomes "1".
                                if(Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1){
                                    String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(vesT);
                                }
                                else{
                                    main_item_ex_field2_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")){
                                // Increments only positive values, so 0 jumps to "1" instead of
                                // counting up from 0.
                                if(Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0){
                                    String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(vesT);
                                }
                                else{
                                    main_item_ex_field2_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_ves_p.setOnClickListener(ONCLICK);
            button_ex_ves_m.setOnClickListener(ONCLICK);
            button_ex_povtor_p.setOnClickListener(ONCLICK);
            button_ex_povtor_m.setOnClickListener(ONCLICK);

            if(cl_main_item_top != null){
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding the bottom panel also hides the activity's shared FAB and
                        // makes it unclickable. Collapsing the panel restores both, so the FAB is
                        // never active while a card is open.
                        if(cl_bottom.getVisibility() != View.VISIBLE){
                            cl_bottom.setVisibility(View.VISIBLE);
                            button_ex_history.setVisibility(View.VISIBLE);

                            ScrollingActivity.hide_fab(false, ctx);
                            ScrollingActivity.fab.hide();
                            ScrollingActivity.fab.setClickable(false);
                        }
                        else{
                            cl_bottom.setVisibility(View.GONE);
                            button_ex_history.setVisibility(View.GONE);

                            ScrollingActivity.fab.show();
                            ScrollingActivity.fab.setClickable(true);
                        }
                    }
                });
            }

            // Open Menu
            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int Status = 0;
                    if(ScrollingActivity.open_recycled_menu_cl != null){
                        // The tag is cast straight to int, so every layout stored in
                        // open_recycled_menu_cl must carry an Integer tag. Each holder sets 0 in
                        // its constructor, and this handler only ever writes 0.
                        Status = (int) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }

                    // && binds tighter than ||. The menu opens when it is hidden and the recorded
                    // menu's tag is 0 (or nothing is recorded), or when a different menu is
                    // recorded with tag 1.
                    if(main_item_top_menu_layout.getVisibility() == View.GONE && Status == 0 || ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && Status == 1){
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation myTranslateAnimation1Reverse = AnimationUtils.loadAnimation(MainRecyclerAdapter.this.ctx,R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(myTranslateAnimation1Reverse);

                        // Both tags are reset to 0 before this layout becomes the single recorded
                        // open menu.
                        if(ScrollingActivity.open_recycled_menu_cl != null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);

                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    }
                    else{
                        // Otherwise the shared record is only reset and cleared, so the next tap
                        // on any holder takes the first branch again.
                        if(ScrollingActivity.open_recycled_menu_cl != null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // Any editor action on the second field, including Done, runs the apply button's click
            // handler. Returning false leaves the action unconsumed, so the default Done handling
            // still runs.
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }


        /**
         * When true, this shows the column titles and the set list, but the per-column value views
         * stay hidden. When false, everything is hidden.
         */
        void showPodhodTitle(boolean info){

            if(info) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_time.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }
            else{
                cl_podhod.setVisibility(View.GONE);
                cl_time.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }

        }
    }

    /*
     * View holder for cardio duration rows: binds the row views, handles the
     * repeat and menu buttons, the step-value menu, and loads the last value
     * from the database.
     */
    class CardioDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        SharedPreferences gSettings;
        TextView main_item_ex_field2_title;
        TextView step_value;
        Double step_value_double;
        String checked_podhod_id = "";
        ConstraintLayout item_border;
        TextView superset_title;
        TextView main_comment;
        ConstraintLayout cl_comment;
        ImageButton button_ex_history;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageButton main_item_top_menu_button;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom_big_layout;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        CardioDurationViewHolder(View itemView) {
            super(itemView);
            item_border = itemView.findViewById(R.id.item_border);
            superset_title = itemView.findViewById(R.id.superset_title);
            cl_bottom_big_layout = itemView.findViewById(R.id.cl_bottom_big_layout);
            main_comment = itemView.findViewById(R.id.main_item_comment);
            cl_comment = itemView.findViewById(R.id.cl_comment);
            button_ex_history = itemView.findViewById(R.id.ex_history);
            item_card = itemView.findViewById(R.id.item_card);
            cl_main_item_top = itemView.findViewById(R.id.cl_main_item_top);
            main_item_top_title = itemView.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = itemView.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = itemView.findViewById(R.id.main_item_top_menu_layout);
            // Starting at 0 keeps the Integer cast in the menu-button handler from meeting a null
            // tag on this layout.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = itemView.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = itemView.findViewById(R.id.main_item_menu_delete);
            cl_middle = itemView.findViewById(R.id.cl_middle);
            cl_podhod = itemView.findViewById(R.id.cl_podhod);
            cl_podhod_title = itemView.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = itemView.findViewById(R.id.cl_podhod_value);
            cl_povtor = itemView.findViewById(R.id.cl_povtor);
            cl_povtor_title = itemView.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = itemView.findViewById(R.id.cl_povtor_value);
            main_item_podhod_listview = itemView.findViewById(R.id.main_item_podhod_listview);
            cl_bottom = itemView.findViewById(R.id.cl_bottom);
            // Rows start collapsed. The top bar's click handler toggles this panel.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = itemView.findViewById(R.id.main_item_ex_title);
            main_item_ex_field2_value = itemView.findViewById(R.id.main_item_ex_field2_value);
            button_ex_apply = itemView.findViewById(R.id.ex_apply);
            button_ex_povtor_p = itemView.findViewById(R.id.povtor_p);
            button_ex_povtor_m = itemView.findViewById(R.id.povtor_m);
            t_start = itemView.findViewById(R.id.t_start);
            t_auto_txt = itemView.findViewById(R.id.t_auto_txt);
            progressBar = itemView.findViewById(R.id.item_progressBar);
            item_progressbar_background = itemView.findViewById(R.id.item_progressbar_background);

            // The set header, rep header and set list start hidden until showPodhodTitle(true) is
            // called.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
                    // The list's own tag always holds the tag of the last tapped row, matching the
                    // single-choice mode.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });

            InputFilter[] filter = new InputFilter[]{new NumInputFilter(3, 2, 99999.00)};

            if (main_item_ex_field2_value != null) {
                main_item_ex_field2_value.setFilters(filter);
            }

            //Buttons
            View.OnClickListener mylistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.povtor_p:
                            // Double.valueOf throws NumberFormatException on an empty string or a
                            // lone ".", so both fall through to the reset to "1".
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".") ) {
                                //povtorEdit
                                Double num_data_check = Double.valueOf(main_item_ex_field2_value.getText().toString());
                                // Zero or negative values jump straight to 1. Positive values step
                                // by exactly 1, so "0.5" becomes 1.5 and "3" becomes 4.
                                if (num_data_check <= 0) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    num_data_check = num_data_check + 1;
                                    String stringValue = fmt(num_data_check);
                                    main_item_ex_field2_value.setText(stringValue);
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                Double num_data_check = Double.valueOf(main_item_ex_field2_value.getText().toString());
                                // Only values at or below 1 are held at 1. Anything above steps
                                // down by 1, so "3" gives 2 but "1.5" gives 0.5.
                                if (num_data_check <= 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    num_data_check = num_data_check - 1;
                                    String stringValue = fmt(num_data_check);
                                    main_item_ex_field2_value.setText(stringValue);

                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }
                    // Runs after either step button, even when the value was reset rather than
                    // stepped.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_povtor_p.setOnClickListener(mylistener);
            button_ex_povtor_m.setOnClickListener(mylistener);


            if (cl_main_item_top != null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding hides the FAB and makes it unclickable. Collapsing shows it
                        // and makes it clickable again, so the FAB state always follows the bottom
                        // panel.
                        if (cl_bottom.getVisibility() != View.VISIBLE) {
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

            // Only one row menu is tracked at a time, through
            // ScrollingActivity.open_recycled_menu_cl together with a 0/1 tag on that layout.
            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int open_recycled_menu_tag = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        // The cast needs an Integer tag on whichever layout is recorded. This
                        // holder's layout gets 0 in the constructor.
                        open_recycled_menu_tag = (Integer) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }

                    // Opens this row's menu when it is hidden and no recorded menu is tagged 1, or
                    // when another row's menu is recorded with tag 1. Every other case falls to
                    // the else branch.
                    if (main_item_top_menu_layout.getVisibility() == View.GONE && open_recycled_menu_tag == 0
                    || ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && open_recycled_menu_tag == 1){

                        main_item_top_menu_layout.setVisibility(View.VISIBLE);

                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));

                        // Both tags are reset to 0 before this layout becomes the single menu
                        // recorded in the shared static field.
                        if(ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);

                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;

                    } else {

                        if(ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        // Dropping the shared record means the next tap starts from tag 0 and can
                        // reopen a menu.
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // Makes the keyboard offer Done, which the listener below routes to the apply button.
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires for any editor action, not only Done. Returning false lets the
                    // TextView still run its own default handling after apply.
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }

        void getLastPodhodValue(String exercise_id) {
            SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
            // The MAX() aggregate with no GROUP BY makes SQLite return exactly one row, and the
            // bare columns come from the row holding the highest _id. When the exercise has no
            // sets, that row is still returned, with every column NULL.
            Cursor cursor = db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?", new String[]{exercise_id});

            String data = "";

            // moveToNext moves onto the single aggregate row before any column is read.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (!cursor.isNull(1))
                    cursor.getString(1);
                if (!cursor.isNull(2))
                    cursor.getString(2);
                if (!cursor.isNull(3))
                    cursor.getString(3);
                if (!cursor.isNull(4))
                    data = cursor.getString(4);

            }
            main_item_ex_field2_value.setText(String.valueOf(data));

            cursor.close();
            // Each call opens and closes its own database handle. Nothing is held between binds.
            db.close();
        }

        /**
         * The set and rep value texts stay hidden in both branches. Only the headers and the list
         * change visibility.
         */
        void showPodhodTitle(boolean value) {
            if (value) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);

            }
        }

        /**
         * The six step options are fixed. The listener matches by title text, so each case label
         * must equal its menu.add string exactly.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            MenuItem.OnMenuItemClickListener mOnMyActionListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getTitle().toString()) {
                        case "±0.25":
                            // Each case stores the numeric step alongside its label, e.g. "±2.5"
                            // gives 2.5.
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;
                        case "±0.5":
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;
                        case "±1.0":
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;
                        case "±1.5":
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;
                        case "±2.5":
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;
                        case "±5.0":
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                    }
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after the step is stored.
                    return false;
                }
            };

            MenuItem myActionItem1 = menu.add("±0.25");
            myActionItem1.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem2 = menu.add("±0.5");
            myActionItem2.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem3 = menu.add("±1.0");
            myActionItem3.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem4 = menu.add("±1.5");
            myActionItem4.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem5 = menu.add("±2.5");
            myActionItem5.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem6 = menu.add("±5.0");
            myActionItem6.setOnMenuItemClickListener(mOnMyActionListener);
        }
    }

    /**
     * Holds one exercise card: a header that expands a stepper input area, a per-row popup menu
     * and a single-choice list of sets. Listeners are bound once here, not per bind.
     */
    class CardioRepsDurationViewHolder extends RecyclerView.ViewHolder{

        String checked_podhod_id = "";
        SharedPreferences gSettings;
        TextView main_item_ex_field2_title;
        TextView main_item_field1_title;
        ConstraintLayout item_border;

        TextView superset_title;

        ConstraintLayout cl_bottom_big_layout;
        TextView main_comment;
        ConstraintLayout cl_comment;
        ImageButton button_ex_history;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageButton main_item_top_menu_button;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_time;
        TextView cl_time_title;
        TextView cl_time_value;
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;

        ImageButton button_ex_ves_p,
                button_ex_ves_m, button_ex_povtor_p,
                button_ex_povtor_m;

        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;

        CardioRepsDurationViewHolder(View view) {
            super(view);

            item_border = view.findViewById(R.id.item_border);
            superset_title = view.findViewById(R.id.superset_title);

            cl_bottom_big_layout = view.findViewById(R.id.cl_bottom_big_layout);

            main_comment = view.findViewById(R.id.main_item_comment);
            cl_comment = view.findViewById(R.id.cl_comment);
            button_ex_history = view.findViewById(R.id.ex_history);
            item_card = view.findViewById(R.id.item_card);
            cl_main_item_top = view.findViewById(R.id.cl_main_item_top);
            main_item_top_title = view.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = view.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = view.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = view.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = view.findViewById(R.id.main_item_top_menu_button);

            main_item_top_menu_layout = view.findViewById(R.id.main_item_top_menu_layout);
            // Starts at 0 because the menu handler casts this tag to int. A null or non-Integer
            // tag there would throw.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = view.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = view.findViewById(R.id.main_item_menu_delete);

            cl_middle = view.findViewById(R.id.cl_middle);
            cl_podhod = view.findViewById(R.id.cl_podhod);
            cl_podhod_title = view.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = view.findViewById(R.id.cl_podhod_value);
            cl_povtor = view.findViewById(R.id.cl_povtor);
            cl_povtor_title = view.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = view.findViewById(R.id.cl_povtor_value);
            cl_time = view.findViewById(R.id.cl_time);
            cl_time_title = view.findViewById(R.id.cl_time_title);
            cl_time_value = view.findViewById(R.id.cl_time_value);
            main_item_podhod_listview = view.findViewById(R.id.main_item_podhod_listview);

            cl_bottom = view.findViewById(R.id.cl_bottom);
            // The input area starts collapsed, and the header tap toggles it.
            cl_bottom.setVisibility(View.GONE);

            main_item_ex_title = view.findViewById(R.id.main_item_ex_title);
            main_item_ex_field1_value = view.findViewById(R.id.main_item_ex_field1_value);
            main_item_ex_field2_value = view.findViewById(R.id.main_item_ex_field2_value);


            button_ex_apply = view.findViewById(R.id.ex_apply);
            button_ex_ves_p = view.findViewById(R.id.ves_p);
            button_ex_ves_m = view.findViewById(R.id.ves_m);
            button_ex_povtor_p = view.findViewById(R.id.povtor_p);
            button_ex_povtor_m = view.findViewById(R.id.povtor_m);
            t_start = view.findViewById(R.id.t_start);
            t_auto_txt = view.findViewById(R.id.t_auto_txt);

            progressBar = view.findViewById(R.id.item_progressBar);
            item_progressbar_background = view.findViewById(R.id.item_progressbar_background);

            // The set headers and list start hidden until showPodhodTitle(true) reveals them.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_time.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped row's tag onto the list view. With CHOICE_MODE_SINGLE,
                    // only the latest tap is kept there.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });
            // Each field gets its own filter array. setFilters replaces any filters declared in
            // the layout.
            InputFilter[] filters1 = new InputFilter[] {new NumInputFilter(3, 0, 999)};
            InputFilter[] filters2 = new InputFilter[] {new NumInputFilter(5, 2, 999.99)};

            // The field views are null-checked before filters are set. The click and editor
            // listeners below use them without a check.
            if (main_item_ex_field1_value != null){
                main_item_ex_field1_value.setFilters(filters1);
            }
            if (main_item_ex_field2_value != null){
                main_item_ex_field2_value.setFilters(filters2);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.ves_p:
                            // An empty field or a lone "." would make Double.valueOf throw
                            // NumberFormatException. Both cases reset the field to "1" instead.
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")) {
                                String val = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString())+1);
                                main_item_ex_field1_value.setText(val);
                            }
                            else main_item_ex_field1_value.setText("1");
                            break;
                        case R.id.ves_m:
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")) {
                                String val = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - 1);
                                main_item_ex_field1_value.setText(val);
                                // Re-parses the text just written and clamps results of 0 or less
                                // to "1". For example, 1 becomes 0 and then "1", and 0.5 becomes
                                // -0.5 and then "1".
                                if (Double.valueOf(main_item_ex_field1_value.getText().toString()) <= 0 ){
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            else main_item_ex_field1_value.setText("1");
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {

                                // Values below 1 jump straight to 1 instead of being incremented.
                                // For example, 0.5 becomes "1" and 2 becomes fmt(3).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString())>=1) {
                                    String val = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(val);
                                }
                                else main_item_ex_field2_value.setText("1");
                            }
                            else main_item_ex_field2_value.setText("1");
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {

                                // Only values above 1 are decremented, so 3 becomes fmt(2) and 1
                                // stays "1". A value like 1.5 passes the check and becomes
                                // fmt(0.5).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString())>1){
                                    String val = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(val);
                                }
                                else main_item_ex_field2_value.setText("1");

                            }
                            else main_item_ex_field2_value.setText("1");
                            break;
                    }
                    // Runs after every stepper button, whichever case matched.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };


            button_ex_ves_p.setOnClickListener(listener);
            button_ex_ves_m.setOnClickListener(listener);
            button_ex_povtor_p.setOnClickListener(listener);
            button_ex_povtor_m.setOnClickListener(listener);

            if (cl_main_item_top != null){
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expanding the input area hides the floating button and makes it
                        // unclickable. Collapsing shows it and re-enables clicks, so the two
                        // branches must stay paired.
                        if (cl_bottom.getVisibility()!=View.VISIBLE){
                            cl_bottom.setVisibility(View.VISIBLE);
                            button_ex_history.setVisibility(View.VISIBLE);
                            ScrollingActivity.hide_fab(false, ctx);
                            ScrollingActivity.fab.hide();
                            ScrollingActivity.fab.setClickable(false);
                        }
                        else {
                            cl_bottom.setVisibility(View.GONE);
                            button_ex_history.setVisibility(View.GONE);
                            ScrollingActivity.fab.show();
                            ScrollingActivity.fab.setClickable(true);
                        }
                    }
                });
            }

            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int open_recycler_menu = 0;
                    if (ScrollingActivity.open_recycled_menu_cl!=null){
                        // This cast relies on every layout stored in open_recycled_menu_cl having
                        // an Integer tag.
                        open_recycler_menu = (int)ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    // Opens this menu if it is hidden and the shared open-menu tag is 0, or if
                    // another row's layout is recorded as open with tag 1. Any other tap clears
                    // the shared record and resets its tag. That path does not change this
                    // layout's visibility.
                    if ((main_item_top_menu_layout.getVisibility()==View.GONE && (open_recycler_menu == 0)) || (ScrollingActivity.open_recycled_menu_cl!=null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && (open_recycler_menu == 1))){
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation Anim = AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(Anim);
                        if (ScrollingActivity.open_recycled_menu_cl!=null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // Records this layout in the static field so every row sees which menu was
                        // opened last. Only one layout is held at a time, across all rows.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                        return;
                    }
                    if (ScrollingActivity.open_recycled_menu_cl!=null){
                        ScrollingActivity.open_recycled_menu_cl.setTag(0);
                    }
                    ScrollingActivity.open_recycled_menu_cl = null;
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Fires on any editor action from this field, not only DONE, and submits through the
            // apply button's own click listener.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the action still runs.
                    return false;
                }
            });
        }

        /**
         * Prefills both input fields from the most recent stored set of the exercise. The fields
         * are cleared when no value exists.
         */
        void getLastPodhodValue(String exercise_id, double podhod_id){
            String val_field1 = "";
            String val_field2 = "";

            DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
            SQLiteDatabase my_db = dataBaseHelper.getReadableDatabase();

            // With a single MAX() aggregate, SQLite takes the bare columns from the row holding
            // the largest _id. With no matching rows it still returns one row of NULLs, so
            // getCount() is 1 and both fields become "".
            String get_max_id = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";
            Cursor my_cursor = my_db.rawQuery(get_max_id, new String[] {exercise_id});
            if (my_cursor.getCount()>0){
                my_cursor.moveToNext();
                String k1 = my_cursor.isNull(1) ? "" : my_cursor.getString(1);
                // Field1 takes povtor (column 2) and field2 takes time (column 4). kg and km are
                // read into separate locals.
                val_field1 = my_cursor.isNull(2) ? "" : my_cursor.getString(2);
                String k3 = my_cursor.isNull(3) ? "" : my_cursor.getString(3);
                val_field2  = my_cursor.isNull(4) ? "" : my_cursor.getString(4);
            }

                main_item_ex_field1_value.setText(String.valueOf(val_field1));
                main_item_ex_field2_value.setText(String.valueOf(val_field2));


            // The helper and database are opened on every call, so both are closed here before
            // returning.
            my_cursor.close();
            my_db.close();
        }

        /**
         * true shows the header containers and the list but keeps their value views hidden. false
         * hides all of them.
         */
        void showPodhodTitle(boolean showMode) {
            if (showMode) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_time.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_time.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * View holder for a cardio card with distance and duration inputs. The weight (ves) buttons
     * step field 1 (distance), and the repetition (povtor) buttons step field 2 (duration).
     */
    class CardioDistanceDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        //Множество View для каждой строки recycler view
        ConstraintLayout item_border;
        TextView superset_title;
        ImageButton button_ex_history;
        ImageButton button_ex_apply;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ImageButton main_item_top_menu_button;
        ItemListView main_item_podhod_listview;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        ConstraintLayout cl_middle;

        TextView cl_ves_title;
        TextView cl_ves_value;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_ves;
        ConstraintLayout cl_povtor;
        ConstraintLayout cl_podhod;
        ConstraintLayout cl_bottom;
        ConstraintLayout cl_bottom_big_layout;
        ConstraintLayout cl_comment;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value; // Расстояние
        TextView main_item_field1_title;
        EditText main_item_ex_field2_value; // Продолжительность
        TextView main_item_ex_field2_title;
        TextView main_comment;

        ImageButton t_start;
        LinearLayout item_progressbar_background;
        TextView t_auto_txt;
        ProgressBar progressBar;

        Double step_value_double;
        TextView step_value;


        SharedPreferences gSettings;

        String checked_podhod_id = "";

        CardioDistanceDurationViewHolder(View v) {
            super(v);
            item_border = (ConstraintLayout) v.findViewById(R.id.item_border);
            superset_title = (TextView) v.findViewById(R.id.superset_title);
            cl_bottom_big_layout = (ConstraintLayout) v.findViewById(R.id.cl_bottom_big_layout);
            main_comment = (TextView) v.findViewById(R.id.main_item_comment);
            cl_comment = (ConstraintLayout) v.findViewById(R.id.cl_comment);
            button_ex_history = (ImageButton) v.findViewById(R.id.ex_history);


            item_card = (CardView) v.findViewById(R.id.item_card);
            cl_main_item_top = (ConstraintLayout) v.findViewById(R.id.cl_main_item_top);

            main_item_top_title = (TextView) v.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = (TextView) v.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = (ImageButton) v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = (ImageView) v.findViewById(R.id.main_item_top_gm_image);


            main_item_top_menu_button = (ImageButton) v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = (ConstraintLayout) v.findViewById(R.id.main_item_top_menu_layout);
            // Starts the tag at 0 so that the (int) cast in the menu button handler never meets a
            // null or non-Integer tag.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = (ImageButton) v.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = (ImageButton) v.findViewById(R.id.main_item_menu_delete);

            cl_middle = (ConstraintLayout) v.findViewById(R.id.cl_middle);

            // Поля для distance/duration
            cl_podhod = (ConstraintLayout) v.findViewById(R.id.cl_podhod);
            cl_podhod_title = (TextView) v.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = (TextView) v.findViewById(R.id.cl_podhod_value);

            cl_povtor = (ConstraintLayout) v.findViewById(R.id.cl_povtor);
            cl_povtor_title = (TextView) v.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = (TextView) v.findViewById(R.id.cl_povtor_value);

            cl_ves = (ConstraintLayout) v.findViewById(R.id.cl_ves);
            cl_ves_title = (TextView) v.findViewById(R.id.cl_ves_title);
            cl_ves_value = (TextView) v.findViewById(R.id.cl_ves_value);

            main_item_podhod_listview = (ItemListView) v.findViewById(R.id.main_item_podhod_listview);

            // Поля для редактирования distance/duration
            main_item_ex_field1_value = (EditText) v.findViewById(R.id.main_item_ex_field1_value); // Distance input
            main_item_ex_field2_value = (EditText) v.findViewById(R.id.main_item_ex_field2_value); // Duration input

            cl_bottom = (ConstraintLayout) v.findViewById(R.id.cl_bottom);
            // Cards start collapsed; tapping the top area toggles this panel.
            cl_bottom.setVisibility(View.GONE);

            main_item_ex_title = (TextView) v.findViewById(R.id.main_item_ex_title);
            button_ex_apply = (ImageButton) v.findViewById(R.id.ex_apply);
            button_ex_ves_p = (ImageButton) v.findViewById(R.id.ves_p);
            button_ex_ves_m = (ImageButton) v.findViewById(R.id.ves_m);
            button_ex_povtor_p = (ImageButton) v.findViewById(R.id.povtor_p);
            button_ex_povtor_m = (ImageButton) v.findViewById(R.id.povtor_m);

            t_start = (ImageButton) v.findViewById(R.id.t_start);
            t_auto_txt = (TextView) v.findViewById(R.id.t_auto_txt);

            progressBar = (ProgressBar) v.findViewById(R.id.item_progressBar);
            item_progressbar_background = (LinearLayout) v.findViewById(R.id.item_progressbar_background);

            step_value = (TextView) v.findViewById(R.id.step_value);
            step_value.setOnCreateContextMenuListener(this);
            // A plain tap opens the same context menu as a long press, so the step can be chosen
            // with one touch.
            step_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });

            // Default step, matching the "±1.0" entry, until a value is picked from the context
            // menu.
            step_value_double = 1.0;

            // Скрываем блоки cl_podhod, cl_povtor, cl_ves и список подходов
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_ves.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ItemListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped row's tag onto the list itself, so the chosen set can be
                    // read later from main_item_podhod_listview's tag.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });

            // Distance and duration each get their own filter array and NumInputFilter instance,
            // with different first arguments.
            InputFilter[] filters1 = new InputFilter[1];
            InputFilter[] filters2 = new InputFilter[1];
            filters1[0] = new NumInputFilter(3, 2, 999.99); // For distance
            filters2[0] = new NumInputFilter(5, 2, 999.99); // For duration

            if (main_item_ex_field1_value != null) main_item_ex_field1_value.setFilters(filters1);
            if (main_item_ex_field2_value != null) main_item_ex_field2_value.setFilters(filters2);

            View.OnClickListener cloc = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ves_p:
                            // An empty field or a lone "." cannot be parsed by Double.valueOf, so
                            // it is set to "1" instead of being stepped.
                            if (main_item_ex_field1_value.getText().toString().isEmpty() || main_item_ex_field1_value.getText().toString().equals(".")) {
                                main_item_ex_field1_value.setText("1");
                            } else {
                                // Distance moves by the step chosen in the step_value context
                                // menu, 1.0 by default. Example: 5 with step 2.5 becomes 7.5.
                                String res = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) + step_value_double);
                                main_item_ex_field1_value.setText(res);
                            }
                            break;
                        case R.id.ves_m:
                            if (main_item_ex_field1_value.getText().toString().isEmpty() || main_item_ex_field1_value.getText().toString().equals(".")) {
                                main_item_ex_field1_value.setText("1");
                            } else {
                                String res = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - step_value_double);
                                main_item_ex_field1_value.setText(res);
                                // Reads back the formatted result; anything at or below zero
                                // becomes 1. Example: 0.5 with step 1.0 gives -0.5, which becomes
                                // "1".
                                if (Double.valueOf(main_item_ex_field1_value.getText().toString()) <= 0) {
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            break;
                        case R.id.povtor_p: // Обработчик для продолжительности
                            if (main_item_ex_field2_value.getText().toString().isEmpty() || main_item_ex_field2_value.getText().toString().equals(".")) {
                                main_item_ex_field2_value.setText("1");
                            } else {
                                // Duration always moves by a fixed 1, not by step_value_double.
                                // Values below 1 jump straight to 1, so 0.5 becomes 1 and 3
                                // becomes 4.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) < 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    String res = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(res);
                                }
                            }
                            break;
                        case R.id.povtor_m: // Обработчик для продолжительности
                            if (main_item_ex_field2_value.getText().toString().isEmpty() || main_item_ex_field2_value.getText().toString().equals(".")) {
                                main_item_ex_field2_value.setText("1");
                            } else {
                                // Values at or below 1 stay at 1, while 3 becomes 2.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) <= 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    String res = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(res);
                                }
                            }
                            break;
                    }
                    // Runs after every button handled by this listener, including ids not matched
                    // by the switch.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_ves_p.setOnClickListener(cloc);
            button_ex_ves_m.setOnClickListener(cloc);
            button_ex_povtor_p.setOnClickListener(cloc);
            button_ex_povtor_m.setOnClickListener(cloc);

            if (cl_main_item_top != null) cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding the bottom panel hides the floating button and stops it taking
                    // clicks; collapsing shows it again. The button is static and shared, so its
                    // state follows whichever card was toggled last.
                    if (cl_bottom.getVisibility() != View.VISIBLE) {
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

            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int anotherOpened = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        // The tag is unboxed to int, so every layout stored in
                        // open_recycled_menu_cl must carry an Integer tag. Stays 0 when no menu is
                        // open.
                        anotherOpened = (int) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    boolean needToCloseAnother = false;
                    if (ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout) {
                        needToCloseAnother = true;
                    }
                    final boolean IsThisClosedAlready = main_item_top_menu_layout.getVisibility() == View.GONE;
                    final boolean NoDataMenuOpen = (anotherOpened == 0);
                    final boolean DateMenuOpen = (anotherOpened == 1);

                    // Opens this menu when it is closed and the shared tag is 0, or when a
                    // different card's menu is open with tag 1. Every other case only resets the
                    // shared tag and clears the static reference; this layout's visibility is left
                    // as it is.
                    if ((IsThisClosedAlready && NoDataMenuOpen) || (needToCloseAnother && DateMenuOpen)) {
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation menu_open = AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(menu_open);
                        if (ScrollingActivity.open_recycled_menu_cl != null)
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        main_item_top_menu_layout.setTag(0);
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    } else {
                        if (ScrollingActivity.open_recycled_menu_cl != null)
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The Done action, or any other editor action on duration, triggers the apply button.
            // Returning false leaves the EditText's default handling of the action in place.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }

        /**
         * Loads the distance (km) and duration (time) of this exercise's newest set into the two
         * inputs. SQLite fills bare columns next to MAX() from the row that holds the largest _id.
         * An aggregate with no GROUP BY always returns exactly one row, so getCount() is 1 even
         * when nothing matches. In that case every column is NULL, and the isNull checks leave
         * both fields as empty strings. The method opens its own database handle and closes the
         * cursor and the handle before returning.
         */
        void getLastPodhodValue(String id_ex, double one_rm) {
            DataBaseHelper mDBHelper = new DataBaseHelper(ctx);
            SQLiteDatabase mDb = mDBHelper.getReadableDatabase();

            String select_info = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";
            String[] selectArgs = {id_ex};

            String distance = "";
            String duration = "";
            Cursor mPodhodCursor = mDb.rawQuery(select_info, selectArgs);

            if (mPodhodCursor.getCount() > 0) {
                // Moves from position -1 onto the single aggregate row. Columns 3 and 4 are km and
                // time; kg and povtor are selected but never read here.
                mPodhodCursor.moveToNext();
                if (!mPodhodCursor.isNull(3)) {
                    distance = mPodhodCursor.getString(3);
                }
                if (!mPodhodCursor.isNull(4)) {
                    duration = mPodhodCursor.getString(4);
                }
            }

            main_item_ex_field1_value.setText(String.valueOf(distance));
            main_item_ex_field2_value.setText(String.valueOf(duration));
            mPodhodCursor.close();
            mDb.close();
        }

        /**
         * true shows the three column headers and the set list but keeps their value texts hidden;
         * false hides all of them.
         */
        void showPodhodTitle(boolean b) {
            if (b) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_ves.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);

                cl_podhod_value.setVisibility(View.GONE);
                cl_ves_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_ves.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);

                cl_podhod_value.setVisibility(View.GONE);
                cl_ves_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The clicked item is matched by its title text, so each case label must equal its
            // menu.add title exactly. A title with no matching case leaves the step unchanged.
            MenuItem.OnMenuItemClickListener mnuclick = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getTitle().toString()) {
                        case "±0.25": {
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;
                        }
                        case "±0.5": {
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;
                        }
                        case "±1.0": {
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;
                        }
                        case "±1.5": {
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;
                        }
                        case "±2.5": {
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;
                        }
                        case "±5.0": {
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                        }
                    }
                    return false;
                }
            };
            menu.add("±0.25").setOnMenuItemClickListener(mnuclick);
            menu.add("±0.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±1.0").setOnMenuItemClickListener(mnuclick);
            menu.add("±1.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±2.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±5.0").setOnMenuItemClickListener(mnuclick);
        }
    }

    /**
     * View holder for bodyweight duration exercises.
     */
    class BodyweightDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
    {
        SharedPreferences gSettings;
        ConstraintLayout item_border;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageButton main_item_top_menu_button;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        TextView main_item_ex_field2_title;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;
        ImageButton button_ex_history;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        ConstraintLayout cl_bottom_big_layout;
        TextView superset_title;
        ConstraintLayout cl_comment;
        TextView main_comment;
        ItemListView main_item_podhod_listview;

        /**
         * Step chosen from the context menu. It is null until an item is picked.
         */
        Double step_value_double;
        TextView step_value;
        String checked_podhod_id = "";


        /**
         * Binds the views and starts the card collapsed, with the set header and list hidden until
         * showPodhodTitle is called.
         */
        BodyweightDurationViewHolder(View itemView) {
            super(itemView);
            item_border = (ConstraintLayout) itemView.findViewById(R.id.item_border);
            superset_title = (TextView)  itemView.findViewById(R.id.superset_title);
            cl_bottom_big_layout = (ConstraintLayout) itemView.findViewById(R.id.cl_bottom_big_layout);
            main_comment = (TextView) itemView.findViewById(R.id.main_item_comment);
            cl_comment = (ConstraintLayout) itemView.findViewById(R.id.cl_comment);
            button_ex_history = (ImageButton) itemView.findViewById(R.id.ex_history);

            item_card = itemView.findViewById(R.id.item_card);
            cl_main_item_top = (ConstraintLayout) itemView.findViewById(R.id.cl_main_item_top);
            main_item_top_title = (TextView) itemView.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = (TextView) itemView.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = (ImageButton) itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = (ImageView) itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = (ImageButton) itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = (ConstraintLayout) itemView.findViewById(R.id.main_item_top_menu_layout);
            // The tag holds the open state of the item menu: 0 closed, 1 open
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = (ImageButton) itemView.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = (ImageButton) itemView.findViewById(R.id.main_item_menu_delete);
            cl_middle = (ConstraintLayout) itemView.findViewById(R.id.cl_middle);
            cl_podhod = (ConstraintLayout) itemView.findViewById(R.id.cl_podhod);
            cl_podhod_title = (TextView) itemView.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = (TextView) itemView.findViewById(R.id.cl_podhod_value);
            cl_povtor = (ConstraintLayout) itemView.findViewById(R.id.cl_povtor);
            cl_povtor_title = (TextView) itemView.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = (TextView) itemView.findViewById(R.id.cl_povtor_value);
            main_item_podhod_listview = (ItemListView) itemView.findViewById(R.id.main_item_podhod_listview);
            button_ex_history = (ImageButton) itemView.findViewById(R.id.ex_history);

            cl_bottom = (ConstraintLayout) itemView.findViewById(R.id.cl_bottom);
            // The bottom panel starts hidden and is toggled by tapping the top of the card.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = (TextView) itemView.findViewById(R.id.main_item_ex_title);
            main_item_ex_field2_value = (EditText) itemView.findViewById(R.id.main_item_ex_field2_value);
            button_ex_apply = (ImageButton) itemView.findViewById(R.id.ex_apply);
            button_ex_povtor_p = (ImageButton) itemView.findViewById(R.id.povtor_p);
            button_ex_povtor_m = (ImageButton) itemView.findViewById(R.id.povtor_m);
            t_start = (ImageButton) itemView.findViewById(R.id.t_start);
            t_auto_txt = (TextView) itemView.findViewById(R.id.t_auto_txt);

            progressBar = (ProgressBar) itemView.findViewById(R.id.item_progressBar);
            item_progressbar_background = (LinearLayout) itemView.findViewById(R.id.item_progressbar_background);


            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);

            // Single choice lets exactly one set row stay checked at a time.
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE );
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a set hides the history button until the card is expanded again.
                    button_ex_history.setVisibility(View.GONE);

                    // The tapped row's tag is copied onto the list view, so the selected set can
                    // be read from the list rather than from the row.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });


            InputFilter[] filters_2digits = new InputFilter[1];
            filters_2digits[0] = new NumInputFilter(3,2,99999.0);
            if (main_item_ex_field2_value != null) {
                main_item_ex_field2_value.setFilters(filters_2digits);
            }

            // One listener serves both buttons and tells them apart by view id.
            View.OnClickListener povtorButtonsOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch(v.getId()) {
                        case R.id.povtor_p:
                            // An empty field or a lone "." cannot be parsed by Double.valueOf, so
                            // both are treated as no value and set to "1".
                            if ((!main_item_ex_field2_value.getText().toString().isEmpty()) && (!main_item_ex_field2_value.getText().toString().equals("."))) {
                                // Zero or negative values restart at 1. A positive value goes up
                                // by one, e.g. "2.5" becomes fmt(3.5).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0) {
                                    String new_round_value = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(new_round_value);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {main_item_ex_field2_value.setText("1");
                            }

                            break;
                        case R.id.povtor_m:
                            if ((!main_item_ex_field2_value.getText().toString().isEmpty()) && (!main_item_ex_field2_value.getText().toString().equals("."))) {
                                // Only values above 1 are decreased, and the result can fall below
                                // 1 (1.5 becomes 0.5). A value of 1 or less is reset to "1", so
                                // 0.5 goes back up to 1.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1) {
                                    String new_round_value = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(new_round_value);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {main_item_ex_field2_value.setText("1");
                            }

                            break;
                    }
                    // Runs after either button, whichever branch was taken.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };
            button_ex_povtor_p.setOnClickListener(povtorButtonsOnClickListener);
            button_ex_povtor_m.setOnClickListener(povtorButtonsOnClickListener);

            if (cl_main_item_top != null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Expanding the card shows the edit panel and history button and hides and
                    // disables the floating action button. Collapsing reverses all three, so these
                    // calls must stay paired.
                    if (cl_bottom.getVisibility() != View.VISIBLE){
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


            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stays 0 when no item menu is tracked, so a hidden menu opens on the first
                    // tap.
                    int Opened_Layout_state = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        Opened_Layout_state = (Integer) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }



                    // && binds tighter than ||, so this opens when either this menu is hidden and
                    // no tracked menu is marked open (tag 1), or a different item's menu is
                    // tracked and marked open.
                    if ((main_item_top_menu_layout.getVisibility() == View.GONE) && Opened_Layout_state==0 ||
                            ((ScrollingActivity.open_recycled_menu_cl != null) && (ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout) && Opened_Layout_state==1)) {

                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));


                        // The previously tracked layout is reset to 0 before the shared static
                        // reference is moved to this item.
                        if (ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // This layout becomes the one menu tracked across all items through the
                        // static field.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;


                    } else {
                        if (ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        // Only the tracked reference and its tag are cleared here; this layout's
                        // visibility is not changed.
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Done on the keyboard behaves like the apply button.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    // Returning false leaves the action unconsumed, so the default Done handling
                    // still runs after the apply click.
                    return  false;
                }
            });
        }




        // Fills the duration field with the time of the latest set recorded for the exercise
        void getLastPodhodValue(String exerciseId) {

            DataBaseHelper database = new DataBaseHelper(ctx);
            SQLiteDatabase db = database.getReadableDatabase();
            // An aggregate without GROUP BY always returns exactly one row. In SQLite the bare
            // columns come from the row holding MAX(_id), so this reads the latest set for the
            // exercise. With no sets the row still exists, but every column is NULL.
            String query = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";

            Cursor cursor = db.rawQuery(query, new String[]{exerciseId});

            String last_value_field1 = "";

            int count = cursor.getCount();

            // The count is never 0 here because of the single aggregate row, so the isNull check
            // below is what handles an exercise with no sets.
            if (count >0) {
                cursor.moveToNext();
                // Column 4 is time. If it is NULL the field is cleared to an empty string rather
                // than left with the previous text.
                if (!cursor.isNull(4)) {
                    last_value_field1 = cursor.getString(4);
                }
            }
            main_item_ex_field2_value.setText(String.valueOf(last_value_field1));

            cursor.close();


            db.close();
        }

        /**
         * Shows or hides the set header row and the set list together. The value views stay hidden
         * in both branches.
         */
        void showPodhodTitle(boolean showHeader) {

            if (showHeader){
                cl_podhod.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            MenuItem.OnMenuItemClickListener onMenuItemClick = new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The switch matches on the item title, so each case label must equal the text
                    // passed to menu.add below exactly.
                    switch (item.getTitle().toString()) {
                        case "±0.25":
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;

                        case "±0.5":
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;

                        case "±1.0":
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;

                        case "±1.5":
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;

                        case "±2.5":
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;

                        case "±5.0":
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                    }

                    // Returning false lets normal menu item handling continue after the step is
                    // stored.
                    return false;
                }
            };

            menu.add("±0.25").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±0.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±1.0").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±1.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±2.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±5.0").setOnMenuItemClickListener(onMenuItemClick);

        }
    }

    /**
     * View holder for bodyweight + reps exercises (no weight field).
     */
    class BodyweightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ConstraintLayout item_border;
        Double step_value_double;
        SharedPreferences gSettings;
        TextView step_value;
        String checked_podhod_id = "";
        TextView main_comment;
        ConstraintLayout cl_comment;
        ConstraintLayout cl_bottom_big_layout;
        ImageButton button_ex_history;
        TextView superset_title;

        TextView main_item_ex_field2_title;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageView main_item_top_gm_image;
        ImageButton main_item_top_menu_button;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;

        /**
         * Both branches hide the single-value views, so only the titles and the list ever show.
         * The flag switches the whole set-summary block on or off.
         */
        void showPodhodTitle(boolean aval_podhod) {
            if (aval_podhod) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }else {
                cl_podhod.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the reps field with the reps of this exercise's most recent set, where the highest
         * _id counts as most recent. Opens its own helper and closes the database before
         * returning.
         */
        void getLastPodhodValue(String exercise_id) {
            DataBaseHelper inDbHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db = inDbHelper.getReadableDatabase();
            // SQLite takes the bare columns kg, povtor, km and time from the same row that
            // supplies MAX(_id). Index 2 is povtor, so reordering the select list breaks the read
            // below.
            Cursor c = db.rawQuery("SELECT MAX(_id), " +
                    "kg, " +
                    "povtor, " +
                    "km, " +
                    "time " +
                    "FROM podhod " +
                    "WHERE exercise_id = ?", new String[]{exercise_id});
            String povtor = "";
            // With no matching rows the aggregate still returns one row of NULLs, so the count is
            // 1. The isNull check is what leaves the field blank for an exercise with no sets.
            if(c.getCount()>0) {
                c.moveToNext();
                if(!c.isNull(2)) {
                    povtor = c.getString(2);
                }
            }
            main_item_ex_field2_value.setText(String.valueOf(povtor));

            c.close();
            db.close();
        }

        BodyweightRepsViewHolder(View itemView) {
            super(itemView);
            item_border = itemView.findViewById(R.id.item_border);
            superset_title = itemView.findViewById(R.id.superset_title);
            cl_bottom_big_layout = itemView.findViewById(R.id.cl_bottom_big_layout);
            main_comment = itemView.findViewById(R.id.main_item_comment);
            cl_comment = itemView.findViewById(R.id.cl_comment);
            button_ex_history = itemView.findViewById(R.id.ex_history);
            item_card = itemView.findViewById(R.id.item_card);
            cl_main_item_top = itemView.findViewById(R.id.cl_main_item_top);
            main_item_top_title = itemView.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = itemView.findViewById(R.id.main_item_top_subtitle);
            main_item_top_gm_image = itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = itemView.findViewById(R.id.main_item_top_menu_layout);
            // Starts the tag at 0 because the menu button handler unboxes it as an Integer.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = itemView.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = itemView.findViewById(R.id.main_item_menu_delete);
            cl_middle = itemView.findViewById(R.id.cl_middle);
            cl_podhod = itemView.findViewById(R.id.cl_podhod);
            cl_podhod_title = itemView.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = itemView.findViewById(R.id.cl_podhod_value);
            cl_povtor = itemView.findViewById(R.id.cl_povtor);
            cl_povtor_title = itemView.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = itemView.findViewById(R.id.cl_povtor_value);
            main_item_podhod_listview = itemView.findViewById(R.id.main_item_podhod_listview);
            button_ex_history = itemView.findViewById(R.id.ex_history);
            cl_bottom = itemView.findViewById(R.id.cl_bottom);
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = itemView.findViewById(R.id.main_item_ex_title);
            main_item_ex_field2_value = itemView.findViewById(R.id.main_item_ex_field2_value);
            button_ex_apply = itemView.findViewById(R.id.ex_apply);
            button_ex_povtor_p = itemView.findViewById(R.id.povtor_p);
            button_ex_povtor_m = itemView.findViewById(R.id.povtor_m);
            t_start = itemView.findViewById(R.id.t_start);
            t_auto_txt = itemView.findViewById(R.id.t_auto_txt);
            progressBar = itemView.findViewById(R.id.item_progressBar);
            item_progressbar_background = itemView.findViewById(R.id.item_progressbar_background);
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            button_ex_history.setVisibility(View.GONE);

            // Single choice mode lets only one set row be checked at a time.
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    button_ex_history.setVisibility(View.GONE);
                    // Copies the clicked row's tag onto the list view, so the list's own tag
                    // carries the current selection.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new NumInputFilter(5, 0, 99999.0);
            // The filter is attached only when the layout has this field. Later code uses the
            // field without a null check.
            if(main_item_ex_field2_value!=null) {
                main_item_ex_field2_value.setFilters(filters);
            }
            View.OnClickListener Eclick = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.povtor_m:
                            // Empty text and a lone "." are treated as 1, because Double.valueOf
                            // would throw on them. Decrementing never goes below 1: "3" gives "2",
                            // while "1" or "0.5" give "1".
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1) {
                                    String povtor2 = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(povtor2);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                // Incrementing adds 1 to any positive value, so "4" gives "5".
                                // Zero or a negative value resets to "1".
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0) {
                                    String povtor2 = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(povtor2);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }

                    // Runs after every plus or minus press, whichever branch was taken.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_povtor_p.setOnClickListener(Eclick);
            button_ex_povtor_m.setOnClickListener(Eclick);
            if(cl_main_item_top!=null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Expanding the bottom panel also shows the history button and hides the
                        // activity's floating button. Collapsing reverses both, so they stay in
                        // step with the panel.
                        if(cl_bottom.getVisibility()!=View.VISIBLE) {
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

            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int menu_status = 0;
                    if(ScrollingActivity.open_recycled_menu_cl!=null) {
                        // Unboxes the tag of whichever menu layout is tracked, so every tracked
                        // layout must carry an Integer tag. A null tag here throws
                        // NullPointerException.
                        menu_status = (Integer)ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    // Opens this menu when it is hidden and the tracked menu's tag is 0, or when a
                    // different menu is tracked with tag 1. Otherwise the shared tracker is
                    // cleared and its tag reset to 0.
                    if((main_item_top_menu_layout.getVisibility()==View.GONE && menu_status == 0) || (ScrollingActivity.open_recycled_menu_cl!=null && ScrollingActivity.open_recycled_menu_cl!=main_item_top_menu_layout && menu_status == 1)){
                        main_item_top_menu_layout.setVisibility(ConstraintLayout.VISIBLE);
                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));
                        if(ScrollingActivity.open_recycled_menu_cl!=null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // Only one menu layout is tracked at a time. The field is static on
                        // ScrollingActivity and shared by every holder.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    }else{
                        if(ScrollingActivity.open_recycled_menu_cl!=null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // The keyboard's "done" action triggers the apply button
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Fires the apply button for any editor action, not only DONE.
                            // Returning false lets the default action, such as closing the
                            // keyboard, still run.
                            button_ex_apply.callOnClick();
                            return false;
                        }
                    });


        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Matches on the visible title, so each case string must equal a title added
                    // below, sign included. A title with no case leaves the step unchanged.
                    switch (item.getTitle().toString()) {
                        case "±0.25":
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;

                        case "±0.5":
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;

                        case "±1.0":
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;

                        case "±1.5":
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;

                        case "±2.5":
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;

                        case "±5.0":
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                    }

                    // Returning false leaves the click unconsumed, so other context-item handlers
                    // may still receive it.
                    return false;
                }
            };

            // These titles are the only step choices, and each one maps to the value parsed in the
            // listener above.
            menu.add("±0.25").setOnMenuItemClickListener(listener);
            menu.add("±0.5").setOnMenuItemClickListener(listener);
            menu.add("±1.0").setOnMenuItemClickListener(listener);
            menu.add("±1.5").setOnMenuItemClickListener(listener);
            menu.add("±2.5").setOnMenuItemClickListener(listener);
            menu.add("±5.0").setOnMenuItemClickListener(listener);
        }
    }

    //Экземпляр ViewHolder с целым списком подходов для тренировки weight_reps
    /**
     * View holder for weight + reps exercises.
     */
/**
 * Holds the views of one weight/reps card and wires their listeners once, when the holder is
 * created. As an inner class it reads the adapter's ctx for animations and fmtpm.
 */
class WeightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ConstraintLayout item_border;
        Double step_value_double;
        SharedPreferences gSettings;
        TextView step_value;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_povtor_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_work_btn;
        ImageButton button_ex_apply;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        String checked_podhod_id = "";
        TextView main_comment;
        ConstraintLayout cl_comment;
        ConstraintLayout cl_bottom_big_layout;
        ImageButton button_ex_history;
        TextView superset_title;

        TextView main_item_ex_ppm_value;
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
        ImageButton main_item_menu_info2;
        ImageButton main_item_menu_delete;
        Button main_item_menu_intens;
        Button main_item_menu_pm;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_ves;        //Container для веса
        TextView cl_ves_title;
        TextView cl_ves_value;          //Value для заголовка строки Рабочий вес
        ConstraintLayout cl_podhod;     //Container для номера подхода
        TextView cl_podhod_title;
        TextView cl_podhod_value;       //Value для номера подхода
        ConstraintLayout cl_povtor;     //Container для повторов
        TextView cl_povtor_title;
        TextView cl_povtor_value;       //Value для заголовка строки Повторы
        ConstraintLayout cl_pm;         //Container для pm
        TextView cl_pm_title;
        TextView cl_pm_value;           //Value для заголовка строки pm
        ConstraintLayout cl_proc_pm;    //Container для ппм
        TextView cl_proc_pm_title;
        TextView cl_proc_pm_value;      //Value для ппм
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;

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

        /**
         * Prefills the weight and reps fields from the latest set of the exercise. When
         * projectionValue is positive, it also shows the weight that percentage projects to.
         */
        void getLastPodhodValue(String exercise_id, double projectionValue) {
            double maxWeight=0;
            int maxPovtors=0;
            DataBaseHelper sqlHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db = sqlHelper.getReadableDatabase();
            // MAX(_id) with no GROUP BY makes SQLite return exactly one row. The bare kg and
            // povtor columns come from the row holding that largest _id, which is the latest set
            // stored for this exercise. When the exercise has no sets, the row still exists but
            // every column is NULL.
            Cursor cursor = db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?",
                    new String[]{exercise_id});
            // Always true for this aggregate query. The isNull checks below are what actually
            // handle an exercise with no sets.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (!cursor.isNull(1))
                    maxWeight = cursor.getDouble(1);
                if (!cursor.isNull(2))
                    maxPovtors = cursor.getInt(2);
                // Nothing is written when no positive weight was found, so both fields keep
                // whatever text they already had.
                if (maxWeight > 0) {
                    main_item_ex_field1_value.setText(fmt(maxWeight));
                    main_item_ex_field2_value.setText(String.valueOf(maxPovtors));
                    // projectionValue is treated as a percentage. The guard keeps the division
                    // below from dividing by zero or giving a negative weight.
                    if (projectionValue > 0) {
                        // Converts the weight up from a percentage and rounds to whole units. For
                        // example, 80 kg at 80 gives 80 / 0.8 = 100.
                        int projectionWeight = (int) Math.round(maxWeight / (projectionValue / 100));
                        String projectionWeightStr = fmtpm(projectionWeight, ctx);
                        main_item_ex_ppm_value.setText(projectionWeightStr);
                    }
                }
            }
            // Reached on every path because the method has no early return, so the cursor and
            // database are always closed.
            cursor.close();
            db.close();
        }
//Показ/скрытие элементов при вызове заголовка списка подходов или по нажатию кнопки добавить
        void showPodhodTitle(boolean showList, boolean projectionExists, boolean showValues) {
            // The eight assignments cover every combination of the three flags. Mode therefore
            // always ends up between 1 and 8, and 0 never reaches the switch.
            int mode=0;
            if (!showList && !projectionExists && !showValues) mode=1;
            if (!showList && !projectionExists && showValues) mode=2;
            if (!showList && projectionExists && !showValues) mode=3;
            if (showList && !projectionExists && !showValues) mode=4;
            if (showList && projectionExists && !showValues) mode=5;
            if (showList && !projectionExists && showValues) mode=6;
            if (showList && projectionExists && showValues) mode=7;
            if (!showList && projectionExists && showValues) mode=8;

            // The list is only ever made visible here. Passing showList as false does not hide a
            // list that is already shown.
            if (showList) {
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }
            switch(mode){
                case 1:
                    cl_podhod.setVisibility(View.GONE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.GONE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);

                    break;
                case 2:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                case 3:
                    cl_podhod.setVisibility(View.GONE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.GONE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                case 5:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.VISIBLE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.VISIBLE);
                    // Without a projection, these two values get a dash instead of a number. Modes
                    // 7 and 8 make them visible without resetting this text.
                    cl_ves_value.setText("-");
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setText("-");

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                // With both a projection and values, everything is shown, whether or not the list
                // was requested.
                case 7:
                case 8:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.VISIBLE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.VISIBLE);
                    cl_ves_value.setVisibility(View.VISIBLE);
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.VISIBLE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Offers the weight step choices. The chosen step is stored in step_value_double and its
         * label is shown in step_value.
         */
        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info) {
            //Выбор шага изменения веса
            MenuItem.OnMenuItemClickListener listener = item -> {
                // Matching is by title, so each case string must equal the text passed to
                // contextMenu.add below exactly, including the plus-minus sign. A title with no
                // matching case changes nothing.
                switch (item.getTitle().toString()){
                    case "\u00B10.5":
                        step_value_double=Double.valueOf("0.5");
                        step_value.setText("\u00B10.5");
                        break;
                    case "\u00B11.0":
                        step_value_double=Double.valueOf("1");
                        step_value.setText("\u00B11.0");
                        break;
                    case "\u00B11.5":
                        step_value_double=Double.valueOf("1.5");
                        step_value.setText("\u00B11.5");
                        break;
                    case "\u00B12.5":
                        step_value_double=Double.valueOf("2.5");
                        step_value.setText("\u00B12.5");
                        break;
                    case "\u00B15.0":
                        step_value_double=Double.valueOf("5");
                        step_value.setText("\u00B15.0");
                        break;
                    case "\u00B10.25":
                        step_value_double=Double.valueOf("0.25");
                        step_value.setText("\u00B10.25");
                        break;
                }
                // Returning false leaves the click unconsumed, so the menu's default handling
                // still runs.
                return false;
            };

            // Items are added in ascending step order, and all of them share the one listener
            // above.
            MenuItem item1 = contextMenu.add("\u00B10.25");
            item1.setOnMenuItemClickListener(listener);
            MenuItem item2 = contextMenu.add("\u00B10.5");
            item2.setOnMenuItemClickListener(listener);
            MenuItem item3 = contextMenu.add("\u00B11.0");
            item3.setOnMenuItemClickListener(listener);
            MenuItem item4 = contextMenu.add("\u00B11.5");
            item4.setOnMenuItemClickListener(listener);
            MenuItem item5 = contextMenu.add("\u00B12.5");
            item5.setOnMenuItemClickListener(listener);
            MenuItem item6 = contextMenu.add("\u00B15.0");
            item6.setOnMenuItemClickListener(listener);
        }
    }
}
