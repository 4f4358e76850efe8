// Stand-in for VectorChildFinder's VectorDrawableCompat (com.devs.vectorchildfinder): draws a vector's paths, scaled from its viewport, each in the colours last set on it.
package com.devs.vectorchildfinder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class VectorDrawableCompat extends Drawable {

    final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final float viewportWidth;
    private final float viewportHeight;

    VectorDrawableCompat(int width, int height, float viewportWidth, float viewportHeight) {
        this.width = width;
        this.height = height;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (VFullPath path : paths) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(path.fillColor);
            canvas.drawPath(path.path, paint);
            if (path.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.strokeWidth);
                paint.setColor(path.strokeColor);
                canvas.drawPath(path.path, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Alpha is ignored in this stub, unlike the library's vector drawable, which applies it when
     * drawing.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * A colour filter is ignored in this stub, unlike the library's vector drawable, which tints
     * its paths with it.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class VFullPath {

        private final Path path;
        private int fillColor;
        private int strokeColor;
        private final float strokeWidth;

        VFullPath(Path path, int fillColor, int strokeColor, float strokeWidth) {
            this.path = path;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int color) {
            fillColor = color;
        }

        public void setStrokeColor(int color) {
            strokeColor = color;
        }
    }
}
