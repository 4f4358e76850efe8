// Stand-in for VectorChildFinder's VectorDrawableCompat (com.devs.vectorchildfinder): only the path type the app names.
package com.devs.vectorchildfinder;

public class VectorDrawableCompat {

    public static class VFullPath {

        private int fillColor;
        private int strokeColor;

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
