/*
 * Checks the rules below the screen: palette interpolation, how hair colours follow the slider,
 * how PartDrawable copies and filters behave, and that lookups past the last numbered resource
 * give null. Native graphics mode makes drawing produce real pixels, which centre reads back.
 */
package com.sw.facecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import drawable.PartDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void colorRampInterpolatesBetweenEvenlySpacedStops()
    {
        faceView face = new faceView(context, null);
        // Position 0 gives the first stop exactly.
        assertEquals(Color.argb(255, 250, 245, 229), face.skinPalette.colorAt(0));
        // between the second and third of seven stops
        assertEquals(Color.argb(255, 233, 195, 151), face.skinPalette.colorAt(0.25));
        assertEquals(Color.argb(255, 0, 255, 0), face.eyePalette.colorAt(0.4));
    }

    @Test
    public void hairWithTwoColoursDarkensBothAndWithMoreLightensTheLast() throws Exception
    {
        faceView face = new faceView(context, null);
        // Hair colours are derived from saturationLimit, so it is fixed here rather than read from
        // a face file.
        face.saturationLimit = 0.75;
        // the hair palette starts at grey 20
        face.sethair(PartDrawable.create(resources, R.drawable.hair_female_0_svg, null));
        // Feature 1 is hair and 0 the start of its palette; applyFeature is called directly, with
        // no activity.
        MainActivity.applyFeature(1, 0, face);
        assertEquals(Color.argb(255, 5, 5, 5), Screen.color(face.hairColors.get(0)));
        assertEquals(Color.argb(255, 15, 15, 15), Screen.color(face.hairColors.get(1)));

        face.sethair(PartDrawable.create(resources, R.drawable.hair_female_1_svg, null));
        MainActivity.applyFeature(1, 0, face);
        // With three slots the first two come out darker than the grey and the last lighter.
        assertEquals(Color.argb(255, 10, 10, 10), Screen.color(face.hairColors.get(0)));
        assertEquals(Color.argb(255, 15, 15, 15), Screen.color(face.hairColors.get(1)));
        assertEquals(Color.argb(255, 78, 78, 78), Screen.color(face.hairColors.get(2)));
    }

    /**
     * Renders at 50 by 26 and reads the middle pixel, which the eye's fill covers.
     */
    private static int centre(Drawable drawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(50, 26, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 50, 26);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(25, 13);
    }

    @Test
    public void partDrawableCopiesKeepTheirOwnColoursAndIgnoreFiltersWhenNotRecolorable()
    {
        PartDrawable eye = PartDrawable.create(resources, R.drawable.eye_female_0_svg, null);
        int blue = Color.parseColor("#3070C0");
        assertEquals(blue, centre(eye));

        // mutate returns the same object for this class, so the copy's slots are already separate
        // from the original's.
        PartDrawable copy = (PartDrawable) eye.getConstantState().newDrawable().mutate();
        copy.findColor("eyecolor").setFillColor(Color.RED);
        assertEquals(Color.RED, centre(copy));
        assertEquals(blue, centre(eye));
        // No path in this eye is named skincolor.
        assertNull(eye.findColor("skincolor"));

        // SRC_IN keeps the coverage and replaces the colour, so every filled pixel turns green.
        eye.setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN));
        assertEquals(Color.GREEN, centre(eye));
        eye.setRecolorable(false);
        assertEquals(blue, centre(eye));
    }

    @Test
    public void theFactoryGivesNullPastTheLastItem()
    {
        // getIdentifier gives 0 for a name with no resource, and create turns the failing lookup
        // into null.
        int past = resources.getIdentifier("eye_female_2_svg", "drawable", context.getPackageName());
        assertNull(PartDrawable.create(resources, past, null));
        // The cache's loader follows the same rule for a missing name.
        assertNull(MainActivity.DrawableCache.load("mouth_male_2_svg", context, true));
    }
}
