package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.helpers.ViewUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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

    static PodhodAdapter tempPodhodAdapter;

    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private String date_p;
    private OnStartDragListener mDragStartListener;
    private String lang;
    private final boolean show_photo;

    int moveSet = 0;

    String moveSetSecondCid = "";

    int moveSetPosition = 0;

    boolean minify = false;
    private List<TitleRecyclerItem> normallistItems = new ArrayList<>();
    private List<TitleRecyclerItem> minifylistItems = new ArrayList<>();


    HashMap<Integer, Integer> superSetsTitleMap;
    HashMap<Integer, Integer> superSetsBottomMap;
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


    int supersetMarginInPx = 0;
    int supersetMarginInPxTop = 0;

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
}
