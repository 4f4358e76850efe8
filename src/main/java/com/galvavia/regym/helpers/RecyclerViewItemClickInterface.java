/*
 * Callback that receives a string from a clicked list item.
 */
package com.galvavia.regym.helpers;

public interface RecyclerViewItemClickInterface {

    void onItemClicked(String data);

}
