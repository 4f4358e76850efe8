// Stand-in for VectorChildFinder (com.devs.vectorchildfinder): reads the <path>s of a vector drawable and shows them in the ImageView, each named path in the colours set on it.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VectorChildFinder {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Map<String, VectorDrawableCompat.VFullPath> paths = new HashMap<>();

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        Drawable vector = context.getDrawable(vectorRes);
        VectorDrawableCompat drawable = null;
        try (XmlResourceParser parser = context.getResources().getXml(vectorRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only vector and path tags are read, so group transforms and clip paths are
                // skipped in this stub, unlike the library, whose vector drawable applies them.
                if ("vector".equals(parser.getName())) {
                    drawable = new VectorDrawableCompat(vector.getIntrinsicWidth(), vector.getIntrinsicHeight(),
                            parser.getAttributeFloatValue(ANDROID, "viewportWidth", 1), parser.getAttributeFloatValue(ANDROID, "viewportHeight", 1));
                } else if ("path".equals(parser.getName())) {
                    VectorDrawableCompat.VFullPath path = new VectorDrawableCompat.VFullPath(
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                            parser.getAttributeIntValue(ANDROID, "fillColor", 0), parser.getAttributeIntValue(ANDROID, "strokeColor", 0),
                            parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0));
                    drawable.paths.add(path);
                    String name = parser.getAttributeValue(ANDROID, "name");
                    if (name != null && !paths.containsKey(name)) paths.put(name, path);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }
        imageView.setImageDrawable(drawable);
    }

    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return paths.get(name);
    }
}
