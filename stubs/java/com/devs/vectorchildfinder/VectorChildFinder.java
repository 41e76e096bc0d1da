// Stand-in for com.devs.vectorchildfinder, which no registry serves: it reads a vector drawable
// resource, shows it in the ImageView and lets named paths be recoloured.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class VectorChildFinder {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final VectorDrawing drawing = new VectorDrawing();

    public VectorChildFinder(Context context, int vectorResource, ImageView imageView) {
        try (XmlResourceParser parser = context.getResources().getXml(vectorResource)) {
            final float density = context.getResources().getDisplayMetrics().density;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    drawing.width = (int) (dimension(parser.getAttributeValue(ANDROID, "width")) * density);
                    drawing.height = (int) (dimension(parser.getAttributeValue(ANDROID, "height")) * density);
                    drawing.viewportWidth = Float.parseFloat(parser.getAttributeValue(ANDROID, "viewportWidth"));
                    drawing.viewportHeight = Float.parseFloat(parser.getAttributeValue(ANDROID, "viewportHeight"));
                } else if ("path".equals(parser.getName())) {
                    final String fill = parser.getAttributeValue(ANDROID, "fillColor");
                    drawing.paths.add(new VectorPath(drawing, parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                            fill == null ? Color.BLACK : Color.parseColor(fill)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a vector drawable: " + vectorResource, e);
        }
        imageView.setImageDrawable(drawing);
    }

    private static float dimension(String value) {
        return Float.parseFloat(value.replaceAll("[a-z]+$", ""));
    }

    public VectorPath findPathByName(String name) {
        for (VectorPath path : drawing.paths) {
            if (name.equals(path.name)) {
                return path;
            }
        }
        return null;
    }

    public static class VectorPath {
        private final Drawable owner;
        private final String name;
        private final Path path;
        private int fillColor;

        VectorPath(Drawable owner, String name, Path path, int fillColor) {
            this.owner = owner;
            this.name = name;
            this.path = path;
            this.fillColor = fillColor;
        }

        public void setFillColor(int color) {
            fillColor = color;
            owner.invalidateSelf();
        }

        public int getFillColor() {
            return fillColor;
        }
    }

    private static class VectorDrawing extends Drawable {
        final List<VectorPath> paths = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width;
        int height;
        float viewportWidth = 1;
        float viewportHeight = 1;

        /**
         * Only each path's fill is drawn. Strokes, group transforms and path alpha from the XML
         * are ignored, unlike a real vector drawable.
         */
        @Override
        public void draw(Canvas canvas) {
            final Matrix matrix = new Matrix();
            matrix.setScale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
            matrix.postTranslate(getBounds().left, getBounds().top);
            for (VectorPath vectorPath : paths) {
                final Path scaled = new Path();
                vectorPath.path.transform(matrix, scaled);
                paint.setColor(vectorPath.fillColor);
                canvas.drawPath(scaled, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
