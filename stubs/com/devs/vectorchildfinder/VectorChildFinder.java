// Stand-in for VectorChildFinder (com.devs.vectorchildfinder): finds the named <path>s of a vector drawable; colours set on them are kept, not painted.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VectorChildFinder {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Map<String, VectorDrawableCompat.VFullPath> paths = new HashMap<>();

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        imageView.setImageResource(vectorRes);
        try (XmlResourceParser parser = context.getResources().getXml(vectorRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String name = parser.getAttributeValue(ANDROID, "name");
                    if (name != null && !paths.containsKey(name)) paths.put(name, new VectorDrawableCompat.VFullPath());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return paths.get(name);
    }
}
