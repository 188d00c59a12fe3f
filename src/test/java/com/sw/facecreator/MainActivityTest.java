/*
 * Robolectric tests that drive MainActivity through its views and check what the list shows, what
 * the face view holds and what goes into the activity's preferences. Each test starts the activity
 * through Screen.start, which waits for the first list load. After a tab or gender change, a test
 * calls Screen.settle so the posted results reach the adapter before it is read. The expected
 * counts, widths and limits come from the app's drawable resources and per-face text files such as
 * female_1.txt.
 */
package com.sw.facecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Reads the adapter's drawables list directly, so it shows what the adapter holds even for
     * rows not yet laid out.
     */
    private static List<Drawable> listed(MainActivity activity)
    {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return ((MainActivity.FaceAdapter) list.getAdapter()).drawables;
    }

    /**
     * The row must already be bound, because findViewHolderForAdapterPosition gives null
     * otherwise; after the list changes, a settle has to come first.
     */
    private static void tap(MainActivity activity, int position)
    {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void firstStartUsesDefaultsAndRestartRestoresEveryChoice()
    {
        MainActivity activity = Screen.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        SwitchCompat gender = activity.findViewById(R.id.genderSwitch);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        faceView face = activity.findViewById(R.id.face);
        // Fresh preferences give six feature tabs with the first selected, the female side of the
        // switch, the slider in the middle and two faces listed.
        assertEquals(6, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(gender.isChecked());
        assertEquals(50, seekBar.getProgress());
        assertEquals(2, listed(activity).size());
        assertEquals(2, face.hairColors.size());
        assertEquals(0.8, face.lightnessLimit, 0);

        // commit writes synchronously, so the second activity below reads these values; haircol
        // 0.2 shows as slider progress 20 because tab 1 comes back selected.
        activity.preferences.edit().putInt("tabindex", 1).putBoolean("MF", false).putFloat("haircol", 0.2f)
                .putString("face", "face_male_1_svg").putString("hair", "hair_male_1_svg").commit();
        MainActivity again = Screen.start();
        tabs = again.findViewById(R.id.tabs);
        face = again.findViewById(R.id.face);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertFalse(((SwitchCompat) again.findViewById(R.id.genderSwitch)).isChecked());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        // hair_male_1 has three colours, and male_1.txt sets the face's layout
        assertEquals(3, face.hairColors.size());
        assertEquals(0.78, face.lightnessLimit, 0);
        assertEquals(0.65, face.saturationLimit, 0);
    }

    @Test
    public void choosingATabListsThatFeatureAndStoresTheTab()
    {
        MainActivity activity = Screen.start();
        activity.preferences.edit().putFloat("eyecol", 0.3f).commit();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // a load changes the list only on the main thread, and a replaced load's items stay out
        tabs.getTabAt(1).select();
        // The list is emptied on selection and the loads' results are still queued on the main
        // thread, so it holds nothing yet.
        Screen.awaitLoads(activity);
        assertEquals(0, listed(activity).size());
        // Selecting tab 2 before those posts run replaces the hair load, so settle brings in only
        // eyes.
        tabs.getTabAt(2).select();
        Screen.settle(activity);
        List<Drawable> eyes = listed(activity);
        assertEquals(2, eyes.size());
        // Widths are the intrinsic widths of the first two female eye drawables.
        assertEquals(50, eyes.get(0).getIntrinsicWidth());
        assertEquals(44, eyes.get(1).getIntrinsicWidth());
        assertEquals(2, activity.preferences.getInt("tabindex", 0));
        // The slider moves to the stored colour of the selected feature, so eyecol 0.3 gives
        // progress 30.
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void switchingGenderReloadsTheListAndStoresIt()
    {
        MainActivity activity = Screen.start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        Screen.settle(activity);
        ((SwitchCompat) activity.findViewById(R.id.genderSwitch)).setChecked(false);
        // Unchecking the switch reloads the eye list with male parts, whose first is 46 wide, and
        // stores false under MF.
        Screen.settle(activity);
        assertEquals(2, listed(activity).size());
        assertEquals(46, listed(activity).get(0).getIntrinsicWidth());
        assertFalse(activity.preferences.getBoolean("MF", true));
    }

    @Test
    public void pickingAPartPutsItOnTheFaceAndStoresIt()
    {
        MainActivity activity = Screen.start();
        faceView face = activity.findViewById(R.id.face);
        // Position 1 on the starting face tab; its row is bound because Screen.start already
        // settled the list.
        tap(activity, 1);
        SharedPreferences preferences = activity.preferences;
        assertEquals("face_female_1_svg", preferences.getString("face", null));
        // the values of female_1.txt
        assertEquals(0.06f, face.eyeXScale, 0);
        assertEquals(-0.19f, face.mouthYOffset, 0);
        assertEquals(0.85, face.lightnessLimit, 0);

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Screen.settle(activity);
        // Tab 1 lists hair; hair_female_1 fills three hair colour slots on the face.
        tap(activity, 1);
        assertEquals("hair_female_1_svg", preferences.getString("hair", null));
        assertEquals(3, face.hairColors.size());
    }

    @Test
    public void theSliderRecoloursTheCurrentFeatureAndStoresOnRelease() throws Exception
    {
        MainActivity activity = Screen.start();
        faceView face = activity.findViewById(R.id.face);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        // A programmatic change already recolours the face, and storing waits for the release
        // below; 25 maps to 0.25 on the skin palette.
        seekBar.setProgress(25);
        int skin = face.skinPalette.colorAt(0.25);
        assertEquals(skin, Screen.color(face.skinColor));
        // The shadow takes a colour other than the plain skin colour.
        assertNotEquals(skin, Screen.color(face.shadow));
        // Simulates lifting the finger, the only point at which the value is stored.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0.25f, activity.preferences.getFloat("facecol", 0), 0);

        tabs.getTabAt(1).select();
        seekBar.setProgress(10);
        int hair = face.hairPalette.colorAt(0.1);
        double tint = face.saturationLimit;
        // Hair slot 1 is the palette colour with each channel scaled by saturationLimit and
        // truncated: a red of 100 at a limit of 0.65 gives 65.
        assertEquals(Color.argb(255, (int) (Color.red(hair) * tint), (int) (Color.green(hair) * tint), (int) (Color.blue(hair) * tint)),
                Screen.color(face.hairColors.get(1)));

        tabs.getTabAt(2).select();
        seekBar.setProgress(90);
        // Eyes and eyebrows each have a mirrored copy, which gets the same colour.
        assertEquals(face.eyePalette.colorAt(0.9), Screen.color(face.eyeColor));
        assertEquals(face.eyePalette.colorAt(0.9), Screen.color(face.mirroredEyeColor));

        tabs.getTabAt(3).select();
        seekBar.setProgress(70);
        assertEquals(face.eyebrowPalette.colorAt(0.7), Screen.color(face.eyebrowColor));
        assertEquals(face.eyebrowPalette.colorAt(0.7), Screen.color(face.mirroredEyebrowColor));

        // Tab 5 colours the mouth from the lip palette.
        tabs.getTabAt(5).select();
        seekBar.setProgress(40);
        assertEquals(face.lipPalette.colorAt(0.4), Screen.color(face.mouthColor));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0.4f, activity.preferences.getFloat("mouthcol", 0), 0);
        // eyecol keeps its default because the slider was never released on the eye tab.
        assertEquals(0.5f, activity.preferences.getFloat("eyecol", 0.5f), 0);
    }
}
