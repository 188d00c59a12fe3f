/*
 * Reads a vector resource into a list of colour slots, each a named path with its own fill colour,
 * and paints those paths itself. create walks the XML once: the vector tag fixes the size and
 * viewport and makes the drawable, which keeps the very list that the path tags fill. draw scales
 * each slot's path from the viewport to the bounds and fills it with the slot's colour. The
 * drawable's alpha always applies, and while recolourable so does its colour filter. Copies made
 * through the constant state share the paths but get their own colours.
 */
package drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * A drawable read from a {@code <vector>} resource. Each named {@code <path>} is a colour slot
 * that can be recoloured on its own.
 */
public class PartDrawable extends Drawable
{
    // obtainAttributes needs each array sorted by attribute id.
    private static final int[] VECTOR_ATTRS = {android.R.attr.height, android.R.attr.width, android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    /**
     * Read by position when a path tag is parsed: 0 is the slot's name, 1 its fill colour (0,
     * transparent, when missing), 2 the path data.
     */
    private static final int[] PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData};

    /**
     * Intrinsic size in pixels; 0 where the vector tag gives none.
     */
    private final int width, height;
    /**
     * Size of the space the path data is written in; draw divides the bounds by these, so a
     * missing value defaults to 1 rather than 0.
     */
    private final float viewportWidth, viewportHeight;
    /**
     * Drawn in list order, so later paths paint over earlier ones.
     */
    private final ArrayList<ColorSlot> slots;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Scratch target for each slot's transformed path; it, the paint and the matrix are reused
     * across slots and draws rather than allocated per draw.
     */
    private final Path scaled = new Path();
    /**
     * Kept even while recolouring is off, so it applies again once setRecolorable(true) is called.
     */
    private ColorFilter colorFilter;
    private boolean recolorable = true;
    /**
     * 0 to 255, multiplied into each slot colour's own alpha in draw.
     */
    private int alpha = 255;

    /**
     * One filled path and its current colour.
     */
    public static class ColorSlot
    {
        /**
         * From android:name; null for a path without one, which findColor then never matches.
         */
        final String name;
        final Path path;
        /**
         * ARGB colour read by the next draw; setting it does not invalidate the drawable, so the
         * owner has to trigger the redraw.
         */
        int color;

        ColorSlot(String name, Path path, int color)
        {
            this.name = name;
            this.path = path;
            this.color = color;
        }

        /**
         * Sets the path's fill colour.
         */
        public void setFillColor(int color)
        {
            this.color = color;
        }
    }

    private PartDrawable(int width, int height, float viewportWidth, float viewportHeight, ArrayList<ColorSlot> slots)
    {
        this.width = width;
        this.height = height;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.slots = slots;
    }

    /**
     * Reads the vector drawable with that id, or gives null where the id names no drawable.
     */
    public static PartDrawable create(Resources res, int id, Resources.Theme theme)
    {
        // The parser is closed on every way out; an unknown id makes getXml throw, which ends in
        // the catch below.
        try (XmlResourceParser parser = res.getXml(id))
        {
            PartDrawable drawable = null;
            ArrayList<ColorSlot> slots = new ArrayList<>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event != XmlPullParser.START_TAG)
                    continue;
                // The vector tag gets the same list the path tags add to, so paths count whether
                // they come before or after it; without a vector tag the result is null, and a
                // second one replaces the drawable but keeps the slots.
                if (parser.getName().equals("vector"))
                {
                    TypedArray a = res.obtainAttributes(parser, VECTOR_ATTRS);
                    // Indexes follow VECTOR_ATTRS: 1 is the width and 0 the height, then 2 and 3
                    // the viewport width and height.
                    drawable = new PartDrawable(a.getDimensionPixelSize(1, 0), a.getDimensionPixelSize(0, 0), a.getFloat(2, 1), a.getFloat(3, 1), slots);
                    a.recycle();
                } else if (parser.getName().equals("path"))
                {
                    TypedArray a = res.obtainAttributes(parser, PATH_ATTRS);
                    slots.add(new ColorSlot(a.getString(0), PathParser.createPathFromPathData(a.getString(2)), a.getColor(1, 0)));
                    a.recycle();
                }
            }
            return drawable;
        } catch (Exception e)
        {
            // No resource has that id (getIdentifier gives 0 past the last item), or it is no vector.
            return null;
        }
    }

    /**
     * The slot of the path with that name, or null.
     */
    public ColorSlot findColor(String name)
    {
        // Linear search in drawing order, so with duplicate names the first path wins; a null name
        // throws.
        for (ColorSlot slot : slots)
            if (name.equals(slot.name))
                return slot;
        return null;
    }

    /**
     * While false, a colour filter set from outside is ignored, so only the slots' colours show.
     */
    public void setRecolorable(boolean recolorable)
    {
        this.recolorable = recolorable;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        // Maps viewport units to the bounds: a 50 by 26 viewport in bounds (10, 0, 110, 52) scales
        // by 2 and 2, and the translation added after it moves (0, 0) to (10, 0).
        matrix.setScale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        // Chosen on every draw, so setRecolorable and setColorFilter take effect at the next draw
        // with nothing rebuilt.
        paint.setColorFilter(recolorable ? colorFilter : null);
        for (ColorSlot slot : slots)
        {
            slot.path.transform(matrix, scaled);
            paint.setColor(slot.color);
            // Must follow setColor, which also sets the alpha, so paint.getAlpha() is the slot's
            // own alpha; slot alpha 255 with drawable alpha 128 gives 255 * 128 / 255 = 128 in
            // integer arithmetic.
            paint.setAlpha(paint.getAlpha() * alpha / 255);
            canvas.drawPath(scaled, paint);
        }
    }

    @Override
    public int getIntrinsicWidth()
    {
        return width;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return height;
    }

    @Override
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // Reported as translucent whatever the slot colours and alpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Each drawable made from it gets its own copy of the slots, so recolouring one leaves the
     * others as they are.
     */
    @Override
    public ConstantState getConstantState()
    {
        // A new state on each call with no data of its own; it reads this drawable's fields when
        // newDrawable runs.
        return new ConstantState()
        {
            @Override
            public Drawable newDrawable()
            {
                // Each copy takes the slots' current colours, not the resource's, and shares the
                // Path objects, which draw only reads; alpha, filter and recolourable are not
                // copied and start at their defaults.
                ArrayList<ColorSlot> copy = new ArrayList<>();
                for (ColorSlot slot : slots)
                    copy.add(new ColorSlot(slot.name, slot.path, slot.color));
                return new PartDrawable(width, height, viewportWidth, viewportHeight, copy);
            }

            @Override
            public int getChangingConfigurations()
            {
                return 0;
            }
        };
    }
}
