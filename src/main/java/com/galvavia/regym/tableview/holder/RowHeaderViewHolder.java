/*
 * Holds the single text view of a row header; the field is public and final so callers write the
 * row label into it directly.
 */
package com.galvavia.regym.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.galvavia.regym.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView row_header_textview;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        row_header_textview = itemView.findViewById(R.id.row_header_textview);
    }
}
