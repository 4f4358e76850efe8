/*
 * Draws a date column header as three labels (month, day of month, weekday) and lets the user sort
 * the table by that column with a button. setColumnHeader parses the header's data as a yyyy-MM-dd
 * date and splits it across the labels. The sort button asks the table view to sort this column,
 * and the table calls back into onSortingStatusChanged, which swaps the button icon or hides it.
 * Both paths use the holder's adapter position at that moment, so they act on whichever column it
 * is bound to.
 */
package com.galvavia.regym.tableview.holder;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavia.regym.R;
import com.galvavia.regym.tableview.model.ColumnHeader;
import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder;
import com.evrencoskun.tableview.sort.SortState;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ColumnHeaderViewHolder extends AbstractSorterViewHolder {
    private static final String LOG_TAG = ColumnHeaderViewHolder.class.getSimpleName();
    private final LinearLayout column_header_container;
    private final TextView column_header_textview_month;
    private final TextView column_header_textview_date;
    private final TextView column_header_textview_day;
    private final ImageButton column_header_sortButton;
    private final ITableView tableView;

    /**
     * Toggles between the two directions; an unsorted column goes to descending first, so the
     * first click sorts descending and the next one ascending.
     */
    private final View.OnClickListener mSortButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View p_view) {
            if (getSortState() == SortState.ASCENDING) {
                tableView.sortColumn(getBindingAdapterPosition(), SortState.DESCENDING);
            } else if (getSortState() == SortState.DESCENDING) {
                tableView.sortColumn(getBindingAdapterPosition(), SortState.ASCENDING);
            } else {
                // SortState Unsorted
                tableView.sortColumn(getBindingAdapterPosition(), SortState.DESCENDING);
            }
        }
    };

    public ColumnHeaderViewHolder(View p_itemView, ITableView p_tableView) {
        super(p_itemView);
        tableView = p_tableView;
        column_header_textview_month = p_itemView.findViewById(R.id.column_header_textview_month);
        column_header_textview_date = p_itemView.findViewById(R.id.column_header_textview_date);
        column_header_textview_day = p_itemView.findViewById(R.id.column_header_textview_day);
        column_header_container = p_itemView.findViewById(R.id.column_header_container);
        column_header_sortButton = p_itemView.findViewById(R.id.column_header_sortButton);
        // Registered once here; the listener reads position and sort state at click time, so it
        // stays correct after the holder is rebound to another column.
        column_header_sortButton.setOnClickListener(mSortButtonClickListener);
    }

    public void setColumnHeader(ColumnHeader columnHeader) {
        String date = String.valueOf(columnHeader.getData());
        // Parsing from position zero reads only the leading yyyy-MM-dd part, so characters after
        // the date are ignored.
        Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(date, new ParsePosition(0));

        // These formatters use the default locale, so month and weekday abbreviations follow the
        // device language.
        SimpleDateFormat month = new SimpleDateFormat("MMM");
        SimpleDateFormat date_format = new SimpleDateFormat("dd");
        SimpleDateFormat day = new SimpleDateFormat("EE");

        String _month = month.format(parsedDate);
        String _date = date_format.format(parsedDate);
        String _day = day.format(parsedDate);

        column_header_textview_month.setText(_month);
        column_header_textview_date.setText(_date);
        column_header_textview_day.setText(_day);

        column_header_textview_month.requestLayout();
        column_header_textview_date.requestLayout();
        column_header_textview_day.requestLayout();
    }

    @Override
    public void onSortingStatusChanged(SortState p_sortState) {
        // Logs at error level before and after the update so sort state and button visibility can
        // be compared across the superclass call.
        Log.e(LOG_TAG, " + onSortingStatusChanged: x:  " + getBindingAdapterPosition() + ", old state: " + this
                .getSortState() + ", current state: " + p_sortState + ", visibility: " + column_header_sortButton
                .getVisibility());

        super.onSortingStatusChanged(p_sortState);

        controlSortState(p_sortState);

        Log.e(LOG_TAG, " - onSortingStatusChanged: x:  " + getBindingAdapterPosition() + ", old state: " + this
                .getSortState() + ", current state: " + p_sortState + ", visibility: " + column_header_sortButton
                .getVisibility());
        // Requests layout on each label, the button, the container and the whole item so the
        // header re-measures after the button's visibility and icon change.
        column_header_textview_month.requestLayout();
        column_header_textview_date.requestLayout();
        column_header_textview_day.requestLayout();
        column_header_sortButton.requestLayout();
        column_header_container.requestLayout();
        itemView.requestLayout();
    }

    private void controlSortState(SortState p_sortState) {
        // Initialize the visibility according to sorting status
        if (p_sortState == SortState.ASCENDING) {
            column_header_sortButton.setVisibility(View.VISIBLE);
            column_header_sortButton.setImageResource(R.drawable.ic_down);
        } else if (p_sortState == SortState.DESCENDING) {
            column_header_sortButton.setVisibility(View.VISIBLE);
            column_header_sortButton.setImageResource(R.drawable.ic_up);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the date labels do not shift
            // when sorting is cleared.
            column_header_sortButton.setVisibility(View.INVISIBLE);
        }
    }
}
