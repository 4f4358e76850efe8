/*
 * Shows one item per day from firstDate to lastDate, both included, and a day's strip index is its
 * count of days from firstDate. getDate and daysBetween convert between index and date. Every
 * stored date is set to noon, so counting in 24-hour days rounds to whole days. The strip starts
 * with the range one year ago to today and no selection. A tap moves the highlight, stores the
 * selection and reports the day, and every colour or range setter rebinds all items.
 */
package com.galvavia.regym.date_picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Horizontal strip of days from the first to the last visible date; a tap selects a day.
 */
public class TimelineView extends RecyclerView {

    interface OnDayListener {
        void onDay(Calendar date, int index);
    }

    private static final int ITEM_WIDTH_DP = 48;

    private final Calendar firstDate = Calendar.getInstance();
    private final Calendar lastDate = Calendar.getInstance();
    /**
     * Null until set or tapped; while it is null no item is highlighted and centerOnSelection does
     * nothing.
     */
    private Calendar selectedDate;
    private int labelColor = Color.WHITE;
    private int dateLabelColor = Color.WHITE;
    private int lblDayColor = Color.WHITE;
    private final int itemWidth;
    private OnDayListener onDayListener;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public TimelineView(Context context) {
        super(context);
        itemWidth = Math.round(ITEM_WIDTH_DP * getResources().getDisplayMetrics().density);
        // Both ends start from now: firstDate goes back one year, then both are moved to noon of
        // their day.
        firstDate.add(Calendar.YEAR, -1);
        setDay(firstDate, firstDate.get(Calendar.YEAR), firstDate.get(Calendar.MONTH), firstDate.get(Calendar.DAY_OF_MONTH));
        setDay(lastDate, lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new DayAdapter());
    }

    public void setLabelColor(int color) {
        labelColor = color;
        getAdapter().notifyDataSetChanged();
    }

    public void setDateLabelColor(int color) {
        dateLabelColor = color;
        getAdapter().notifyDataSetChanged();
    }

    public void setLblDayColor(int color) {
        lblDayColor = color;
        getAdapter().notifyDataSetChanged();
    }

    void setOnDayListener(OnDayListener listener) {
        onDayListener = listener;
    }

    void setFirstDate(int year, int month, int day) {
        setDay(firstDate, year, month, day);
        getAdapter().notifyDataSetChanged();
    }

    void setLastDate(int year, int month, int day) {
        setDay(lastDate, year, month, day);
        getAdapter().notifyDataSetChanged();
    }

    void setSelectedDate(int year, int month, int day) {
        selectedDate = Calendar.getInstance();
        setDay(selectedDate, year, month, day);
        getAdapter().notifyDataSetChanged();
    }

    void centerOnSelection() {
        if (selectedDate == null) return;
        // Posting waits for layout so getWidth is known; an offset of (width - itemWidth) / 2
        // centres the item, for example (1080 - 144) / 2 = 468 px.
        post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(getSelectedIndex(), (getWidth() - itemWidth) / 2);
            }
        });
    }

    /**
     * The date shown at the given index of the strip.
     */
    Calendar getDate(int index) {
        // Works on a clone so firstDate is not changed; adding days rolls over the ends of months
        // and years.
        Calendar date = (Calendar) firstDate.clone();
        date.add(Calendar.DAY_OF_MONTH, index);
        return date;
    }

    private int getSelectedIndex() {
        // NO_POSITION is -1, which matches no bound position, so no item is highlighted.
        return selectedDate == null ? NO_POSITION : daysBetween(firstDate, selectedDate);
    }

    int getCenterIndex() {
        // Uses integer division: with a width of 1080 px and items of 144 px, 7 items fit and 7 /
        // 2 = 3, so the index is the first visible position plus 3.
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() + getWidth() / itemWidth / 2;
    }

    private static void setDay(Calendar calendar, int year, int month, int day) {
        // Clearing removes leftover time and millisecond fields, so two calendars set to the same
        // day hold identical times.
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
    }

    private static int daysBetween(Calendar from, Calendar to) {
        // Dividing by a day's milliseconds and rounding absorbs daylight-saving shifts: across a
        // 23-hour day, noon to noon is 23 / 24 = 0.96, which rounds to 1.
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000.0);
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DayHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            Calendar date = getDate(position);
            holder.lbl_day.setText(dayFormat.format(date.getTime()));
            holder.lbl_day.setTextColor(lblDayColor);
            holder.lbl_date.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            holder.lbl_date.setTextColor(dateLabelColor);
            holder.lbl_month.setText(monthFormat.format(date.getTime()));
            holder.lbl_month.setTextColor(labelColor);
            holder.itemView.setBackgroundColor(position == getSelectedIndex() ? 0x40FFFFFF : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            // Both ends count, so equal first and last dates give one item; a last date before the
            // first gives 0 rather than a negative count.
            return Math.max(daysBetween(firstDate, lastDate) + 1, 0);
        }
    }

    private class DayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView lbl_day;
        final TextView lbl_date;
        final TextView lbl_month;

        DayHolder(LinearLayout item) {
            super(item);
            // Sizes are in sp; the labels stack top to bottom as weekday, day number and month.
            lbl_day = addLabel(item, 12);
            lbl_date = addLabel(item, 18);
            lbl_month = addLabel(item, 12);
            item.setOnClickListener(this);
        }

        private TextView addLabel(LinearLayout item, int sp) {
            TextView label = new TextView(item.getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(sp);
            item.addView(label);
            return label;
        }

        @Override
        public void onClick(View v) {
            int index = getBindingAdapterPosition();
            // Taps are ignored when the holder has no adapter position.
            if (index == NO_POSITION) return;
            int old = getSelectedIndex();
            selectedDate = getDate(index);
            // The old item is rebound to clear its highlight only if its index lies in the strip;
            // the index can be -1 or past the end.
            if (old >= 0 && old < getAdapter().getItemCount()) getAdapter().notifyItemChanged(old);
            getAdapter().notifyItemChanged(index);
            // The listener gets a new Calendar rather than selectedDate itself, so changing it
            // leaves the selection as it was.
            if (onDayListener != null) onDayListener.onDay(getDate(index), index);
        }
    }
}
