// Stand-in for TableView's AbstractViewHolder (com.evrencoskun.tableview.adapter.recyclerview.holder).
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No selection state, unlike TableView's holder.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
