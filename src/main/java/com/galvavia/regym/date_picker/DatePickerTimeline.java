/*
 * Stacks a month title over the day strip and keeps the title in step with it. A tapped day sets
 * the title to its month and is passed on to the outside listener with its strip index. When
 * follow-scroll is on, scrolling sets the title to the month of the day in the middle. Setting the
 * selection marks the day and titles its month but does not scroll; centerOnSelection does that.
 */
package com.galvavia.regym.date_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

/**
 * Date picker of the measurement dialogs: a month title above a horizontal strip of days.
 * Months are 0-based, as in Calendar.
 */
public class DatePickerTimeline extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index);
    }

    private final MonthView monthView;
    private final TimelineView timelineView;
    private boolean followScroll;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timelineView = new TimelineView(context);
        // A height of 0 with weight 1 gives the strip all the height left over after the title.
        addView(timelineView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        Calendar today = Calendar.getInstance();
        // The title shows the current month until a date is selected or tapped.
        monthView.centerOnDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));

        timelineView.setOnDayListener(new TimelineView.OnDayListener() {
            @Override
            public void onDay(Calendar date, int index) {
                // The title follows a tap even when follow-scroll is off.
                monthView.centerOnDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
                if (onDateSelectedListener != null) {
                    // The month is 0-based, and the index counts days from the strip's first date.
                    onDateSelectedListener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), index);
                }
            }
        });
        timelineView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (followScroll) {
                    // Fires on every scroll step; the middle index is estimated from the first
                    // visible item and the number of items that fit.
                    Calendar date = timelineView.getDate(timelineView.getCenterIndex());
                    monthView.centerOnDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH));
                }
            }
        });
    }

    /**
     * When true, the month title follows the days scrolled into the middle of the strip.
     */
    public void setFollowScroll(boolean followScroll) {
        this.followScroll = followScroll;
    }

    public TimelineView getTimelineView() {
        return timelineView;
    }

    public MonthView getMonthView() {
        return monthView;
    }

    public void setFirstVisibleDate(int year, int month, int day) {
        // Moving the first date renumbers every strip index, because indices count days from it.
        timelineView.setFirstDate(year, month, day);
    }

    public void setLastVisibleDate(int year, int month, int day) {
        timelineView.setLastDate(year, month, day);
    }

    public void setSelectedDate(int year, int month, int day) {
        timelineView.setSelectedDate(year, month, day);
        monthView.centerOnDate(year, month);
    }

    public void centerOnSelection() {
        timelineView.centerOnSelection();
    }

    public void centerOnDate() {
        // Takes no date; it scrolls to the current selection, as centerOnSelection does.
        centerOnSelection();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }
}
