/*
 * Draws a face built from eight stacked drawables and holds the color ramps and named color slots
 * used to recolor them. The set* methods put each part at a fixed layer index and read its
 * ColorSlot handles; the eye and eyebrow setters also build a horizontally mirrored copy for the
 * other side. onDraw scales the face layer to fit the current width and height and places every
 * other layer around the view center, using offsets given as fractions of the face's intrinsic
 * size. drawSized runs the same path at any target size.
 */
package com.sw.facecreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import drawable.PartDrawable;
import drawable.PartDrawable.ColorSlot;

public class faceView extends View {

    /**
     * One ramp per recolorable feature; each maps a 0..1 position to a color interpolated from its
     * stops.
     */
    public ColorRamp
            eyePalette,
            lipPalette,
            eyebrowPalette,
            skinPalette,
            hairPalette;
    /**
     * Size that onDraw lays out against, set by onSizeChanged and swapped in briefly by drawSized,
     * so onDraw reads these fields and not getWidth/getHeight.
     */
    public int width, height;
    /**
     * Handles looked up by name in the current parts; each is replaced whenever its setter runs,
     * and the mirrored ones come from the separate copy drawn on the other side.
     */
    public ColorSlot  eyebrowColor, eyeColor, mirroredEyeColor, mirroredEyebrowColor, mouthColor;
    public ColorSlot skinColor, shadow;
    /**
     * Index is draw order: 0 face, 1 eye, 2 mirrored eye, 3 eyebrow, 4 mirrored eyebrow, 5 nose, 6
     * mouth, 7 hair, so hair is painted last, on top.
     */
    private Drawable[] layers = new Drawable[8];
    /**
     * Fractions of the face's intrinsic width (X) or height (Y); onDraw multiplies them by the fit
     * factor. A positive Y offset moves a part up, a negative one down.
     */
    public float eyeXScale = 0.0484f,
            eyeYOffset = 0.0f,
            eyebrowXScale = 0.0591f,
            eyebrowYOffset = 0.05376344f,
            noseYOffset = -0.05376344f,
            mouthYOffset = -0.20430107f,
            hairYOffset = 0.0f;
    public double lightnessLimit = 0.96,
            saturationLimit = 0.8;

    /**
     * Rebuilt by each sethair call with that hair's consecutive haircolN slots; it never holds
     * null.
     */
    public final ArrayList<ColorSlot> hairColors = new ArrayList<ColorSlot>();

    public faceView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Fills every layer with a placeholder so onDraw can run before any part is set.
        initLayers();
    }
    // Wraps a drawable so it is drawn scaled (e.g. mirrored) around its own center.
    private Drawable mirrorDrawable(final Drawable drawable, final float scaleX, final float scaleY) {
        return new LayerDrawable(new Drawable[]{drawable}) {

            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                // The pivot is half the bounds' width and height measured from the canvas origin,
                // not from the bounds' left edge, so callers must place the bounds so that this
                // mirror lands where they want it.
                canvas.scale(scaleX, scaleY, drawable.getBounds().width() / 2f,
                        drawable.getBounds().height() / 2f);
                super.draw(canvas);
                canvas.restore();
            }

        };
    }
    /**
     * Lets the face be rendered into another canvas, such as a bitmap, at w by h without changing
     * the size the view itself uses.
     */
    public void drawSized(Canvas canvas, int w, int h) {
        int oldWidth = width, oldHeight = height;
        width = w;
        height = h;
        // View.draw reaches onDraw, which reads the temporary width and height; the old values are
        // restored right after.
        draw(canvas);
        width = oldWidth;
        height = oldHeight;
    }
    void initLayers() {
        for (int i = 0; i < layers.length; i++) {
            // Placeholders draw nothing, so an unset part leaves no mark.
            layers[i] = new Drawable() {
                @Override
                public void draw(Canvas canvas) {

                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };
        }

        // Each stop is {alpha, red, green, blue}, the order Color.argb takes in colorAt.
        skinPalette = new ColorRamp();
        skinPalette.stops.add(new int[] {255, 250, 245, 229});
        skinPalette.stops.add(new int[] {255, 250, 240, 185});
        skinPalette.stops.add(new int[] {255, 217, 151, 117});
        skinPalette.stops.add(new int[] {255, 198, 156, 129});
        skinPalette.stops.add(new int[] {255, 222, 158,  66});
        skinPalette.stops.add(new int[] {255, 121,  76,  28});
        skinPalette.stops.add(new int[] {255,  15,   9,   3});

        eyePalette = new ColorRamp();
        eyePalette.stops.add(new int[] {255,  89,  71,  23});
        eyePalette.stops.add(new int[] {255, 156,  92,   0});
        eyePalette.stops.add(new int[] {255,   0, 255,   0});
        eyePalette.stops.add(new int[] {255,   0, 195,  41});
        eyePalette.stops.add(new int[] {255,   0, 119, 204});
        eyePalette.stops.add(new int[] {255,   0,   0, 255});

        eyebrowPalette = new ColorRamp();
        eyebrowPalette.stops.add(new int[] {255,   0,   0,   0});
        eyebrowPalette.stops.add(new int[] {255, 120,  90,   0});
        eyebrowPalette.stops.add(new int[] {255, 156,  92,   0});
        eyebrowPalette.stops.add(new int[] {255, 121,  76,  28});
        eyebrowPalette.stops.add(new int[] {255, 162, 127,  95});
        eyebrowPalette.stops.add(new int[] {255, 250, 245, 229});

        lipPalette = new ColorRamp();
        lipPalette.stops.add(new int[] {255, 255,   0,   0});
        lipPalette.stops.add(new int[] {255, 199,  21, 133});
        lipPalette.stops.add(new int[] {255, 251, 209, 188});
        lipPalette.stops.add(new int[] {255, 243, 149, 151});
        lipPalette.stops.add(new int[] {255, 238, 162, 146});
        lipPalette.stops.add(new int[] {255, 172, 124,  78});


        hairPalette = new ColorRamp();
        hairPalette.stops.add(new int[] {255,  20, 20,  20});
        hairPalette.stops.add(new int[] {255,  83,  61,  50});
        hairPalette.stops.add(new int[] {255, 120,  90,   0});
        hairPalette.stops.add(new int[] {255, 156,  92,   0});
        hairPalette.stops.add(new int[] {255, 161, 110,  80});
        hairPalette.stops.add(new int[] {255, 241, 236, 232});
        hairPalette.stops.add(new int[] {255, 239, 214, 164});
        hairPalette.stops.add(new int[] {255, 200, 150,   0});
        hairPalette.stops.add(new int[] {255, 250, 178,  15});
        hairPalette.stops.add(new int[] {255, 255, 167, 176});
        hairPalette.stops.add(new int[] {255, 173,   4,   0});
        hairPalette.stops.add(new int[] {255, 158,  25,  25});
        hairPalette.stops.add(new int[] {255, 102,  14,   0});


    }


    /**
     * The face layer is the size reference for the whole layout, so its intrinsic size stands for
     * the face's.
     */
    public int getintrinsicheight(){
        return layers[0].getIntrinsicHeight();
    }

    public int getintrinsicwidth(){
        return layers[0].getIntrinsicWidth();
    }


    @Override
    public void onDraw(Canvas canvas) {
        float
                DW = layers[0].getIntrinsicWidth(),
                DH = layers[0].getIntrinsicHeight(),
                factor = Math.min(width / DW, height / DH),
                eyeXOff, eyeYOff, browXOff, browYOff, noseYOff, mouthYOff, hairYOff;

        // Centers the scaled face; in the example above its bounds are (100, 0, 900, 800).
        layers[0].setBounds(
                (int) ((width - (DW * factor)) / 2), (int) ((height - (DH * factor)) / 2),
                (int) ((width + (DW * factor)) / 2), (int) ((height + (DH * factor)) / 2));
        layers[0].draw(canvas);

        eyeXOff = eyeXScale * factor * DW;
        eyeYOff = eyeYOffset * factor * DH;
        // The left eye ends eyeXOff left of the center line and is centered vertically, then
        // shifted up by eyeYOff.
        layers[1].setBounds(
                (int) ((width / 2f) - (layers[1].getIntrinsicWidth() * factor) - eyeXOff), (int) (((height - (layers[1].getIntrinsicHeight() * factor)) / 2)-eyeYOff),
                (int) ((width / 2f) - eyeXOff), (int) (((height + (layers[1].getIntrinsicHeight() * factor)) / 2)-eyeYOff));
        layers[1].draw(canvas);
        // Bounds start at -width/2 because the mirror pivots at half the bounds' width: with width
        // 1000, scaled eye width 100 and eyeXOff 50, bounds x -550..-450 flip through x' = 100 - x
        // to 550..650, matching the left eye at 350..450 across x = 500.
        layers[2].setBounds(
                (int) ((-width / 2f)-eyeXOff), (int) (((height - (layers[2].getIntrinsicHeight() * factor)) / 2)-eyeYOff),
                (int) ((-width / 2f) + (layers[2].getIntrinsicWidth() * factor)-eyeXOff), (int) (((height + (layers[2].getIntrinsicHeight() * factor)) / 2)-eyeYOff));
        layers[2].draw(canvas);

        browXOff = eyebrowXScale * factor * DW;
        browYOff = eyebrowYOffset * factor * DH;
        // Eyebrows use the same paired left and mirrored layout as the eyes, with their own X and
        // Y offsets.
        layers[3].setBounds(
                (int) ((width / 2f) - (layers[3].getIntrinsicWidth() * factor) - browXOff), (int) (((height - (layers[3].getIntrinsicHeight() * factor)) / 2)-browYOff),
                (int) ((width / 2f) - browXOff), (int) (((height + (layers[3].getIntrinsicHeight() * factor)) / 2)-browYOff));
        layers[3].draw(canvas);
        layers[4].setBounds(
                (int) ((-width / 2f)-browXOff), (int) (((height - (layers[4].getIntrinsicHeight() * factor)) / 2)-browYOff),
                (int) ((-width / 2f) + (layers[4].getIntrinsicWidth() * factor)-browXOff), (int) (((height + (layers[4].getIntrinsicHeight() * factor)) / 2)-browYOff));
        layers[4].draw(canvas);

        noseYOff = noseYOffset * factor * DH;
        // Nose, mouth and hair are centered horizontally and differ only in their vertical offset.
        layers[5].setBounds(
                (int) ((width - (layers[5].getIntrinsicWidth() * factor)) / 2), (int) (((height - (layers[5].getIntrinsicHeight() * factor)) / 2)-noseYOff),
                (int) ((width + (layers[5].getIntrinsicWidth() * factor)) / 2), (int) (((height + (layers[5].getIntrinsicHeight() * factor)) / 2)-noseYOff));
        layers[5].draw(canvas);
        mouthYOff = mouthYOffset * factor * DH;
        layers[6].setBounds(
                (int) ((width - (layers[6].getIntrinsicWidth() * factor)) / 2), (int) (((height - (layers[6].getIntrinsicHeight() * factor)) / 2)-mouthYOff),
                (int) ((width + (layers[6].getIntrinsicWidth() * factor)) / 2), (int) (((height + (layers[6].getIntrinsicHeight() * factor)) / 2)-mouthYOff));
        layers[6].draw(canvas);

        hairYOff = hairYOffset * factor * DH;
        layers[7].setBounds(
                (int) ((width - (layers[7].getIntrinsicWidth() * factor)) / 2), (int) (((height - (layers[7].getIntrinsicHeight() * factor)) / 2)-hairYOff),
                (int) ((width + (layers[7].getIntrinsicWidth() * factor)) / 2), (int) (((height + (layers[7].getIntrinsicHeight() * factor)) / 2)-hairYOff));
        layers[7].draw(canvas);
    }



    /**
     * Saving the size here is what gives onDraw its layout box.
     */
    @Override protected void onSizeChanged(
            int w, int h, int oldw, int oldh)
    {
        width = w;
        height = h;
    }


    /**
     * Stops are spread evenly over 0..1, so n stops sit at k/(n-1).
     */
    public class ColorRamp {
        final ArrayList<int[]> stops = new ArrayList<>();

        ColorRamp() {
        }

        // Linearly interpolates between evenly spaced color stops.
        public int colorAt(double percent) {
            int[] result = new int[4];
            int steps = stops.size();
            double[] stepPos = new double[steps];
            // Needs at least two stops; with one, nextUpStep stays 0, becomes 0 below, and
            // stepPos[-1] is read.
            double step = 1.0 / (steps - 1);
            int nextUpStep = 0;

            // Finds the first stop position at or past percent; stepPos[0] stays 0, so percent 0
            // picks index 1 with factor 0 and returns the first stop.
            for (int i = 1; i < steps; i++) {
                stepPos[i] = stepPos[i - 1] + step;
                if (stepPos[i] >= percent) {
                    nextUpStep = i;
                    break;
                }
            }

            if (nextUpStep == steps) {
                nextUpStep--;
            } else if (nextUpStep == 0) {
                nextUpStep = steps - 1;
            }

            // With 7 stops the step is 1/6; percent 0.25 falls between 1/6 and 2/6, so nextUpStep
            // is 2 and factor is about 0.5, halfway from stop 1 to stop 2.
            double factor = (percent - stepPos[nextUpStep - 1]) / (stepPos[nextUpStep] - stepPos[nextUpStep - 1]);
            int[] c1 = stops.get(nextUpStep - 1);
            int[] c2 = stops.get(nextUpStep);
            for (int i = 0; i < 4; i++) {
                // The cast truncates toward zero for each channel.
                result[i] = (int) (c1[i] + factor * (c2[i] - c1[i]));
            }

            return Color.argb(result[0], result[1], result[2], result[3]);
        }
    }



    /**
     * The part must be a PartDrawable, or the casts below throw.
     */
    public void seteyebrows(Drawable eyebrows) {
        layers[3] = eyebrows;
        ((PartDrawable)layers[3]).setRecolorable(false);
        eyebrowColor = ((PartDrawable)layers[3]).findColor("eyebrow");
        // A new instance from the constant state, mutated so its state is not shared with the
        // original, gives the mirrored side a ColorSlot of its own.
        layers[4] = eyebrows.getConstantState().newDrawable().mutate();
        mirroredEyebrowColor = ((PartDrawable)layers[4]).findColor("eyebrow");
        ((PartDrawable)layers[4]).setRecolorable(false);
        // Wrapping must come last: the wrapper is a LayerDrawable, so the PartDrawable casts above
        // would fail on it.
        layers[4] = mirrorDrawable(layers[4], -1f, 1f);
    }

    public void seteyes(Drawable eyes) {
        layers[1] = eyes;
        ((PartDrawable)layers[1]).setRecolorable(false);
        eyeColor = ((PartDrawable)layers[1]).findColor("eyecolor");
        layers[2] = eyes.getConstantState().newDrawable().mutate();
        mirroredEyeColor = ((PartDrawable)layers[2]).findColor("eyecolor");
        ((PartDrawable)layers[2]).setRecolorable(false);
        layers[2] = mirrorDrawable(layers[2], -1, 1f);
    }

    public void setface(Drawable face) {
        layers[0] = face;
        ((PartDrawable)layers[0]).setRecolorable(false);
        // Two slots come from the face part, skin and shadow.
        skinColor = ((PartDrawable)layers[0]).findColor("skincolor");
        shadow = ((PartDrawable)layers[0]).findColor("shadow");
    }

    public void sethair(Drawable hair) {
        layers[7] = hair;
        ((PartDrawable)layers[7]).setRecolorable(false);
        hairColors.clear();
        // Collect haircol0, haircol1, ... until the first missing one.
        for (int i = 0; i < 50; i++) {
            // Each name is tried in turn; the first null is removed at once and ends the search,
            // and at most 50 slots are collected. With haircol0 and haircol1 present, the list
            // ends with two entries.
            hairColors.add(((PartDrawable)layers[7]).findColor("haircol"+i));
            if (hairColors.get(i) == null) {
                hairColors.remove(i);
                break;
            }
        }
    }

    public void setmouth(Drawable mouth) {
        layers[6] = mouth;
        ((PartDrawable)layers[6]).setRecolorable(false);
        // The mouth has a single color slot.
        mouthColor = ((PartDrawable)layers[6]).findColor("mouthcolor");
    }

    public void setnose(Drawable nose) {
        // The nose has no color slot, so nothing is looked up.
        layers[5] = nose;
        ((PartDrawable)layers[5]).setRecolorable(false);
    }


}
