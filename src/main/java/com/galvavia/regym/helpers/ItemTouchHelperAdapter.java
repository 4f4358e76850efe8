/*
 * Callbacks that forward a row move between two positions and a row dismissal.
 */
package com.galvavia.regym.helpers;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
