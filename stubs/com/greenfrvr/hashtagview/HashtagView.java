// Stand-in for HashtagView (com.greenfrvr.hashtagview): shows its items as one line of text.
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HashtagView extends TextView {

    private List<?> data = new ArrayList<>();

    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setData(List<T> list) {
        data = list;
        // Joined into one text; HashtagView shows each item as a tag.
        setText(TextUtils.join(", ", list));
    }

    public List<?> getData() {
        return data;
    }

    public void setItemTextColor(int color) {
        setTextColor(color);
    }
}
