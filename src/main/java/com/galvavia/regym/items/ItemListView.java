/*
 * ListView whose measured height grows to fit all of its rows instead of the height the parent
 * offers; width is measured as usual.
 */
package com.galvavia.regym.items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ItemListView extends ListView {

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemListView(Context context) {
        super(context);
    }

    public ItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take as much height as its items need
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
