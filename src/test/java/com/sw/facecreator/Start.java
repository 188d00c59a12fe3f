/*
 * Renders the started activity's whole window to a PNG and prints the selected tab, switch state
 * and list size, as a manual check with no assertions.
 */
package com.sw.facecreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: `mvn -B test -Dtest=Start`. It writes the window to
 * target/screen.png and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        MainActivity activity = Screen.start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View root = activity.getWindow().getDecorView();
        // Uses the window size after setup; native graphics mode is what makes draw produce real
        // pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        SwitchCompat gender = activity.findViewById(R.id.genderSwitch);
        System.out.println("tab: " + tabs.getSelectedTabPosition() + ", female: " + gender.isChecked() + ", list items: " + list.getAdapter().getItemCount());
    }
}
