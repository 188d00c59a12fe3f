/*
 * Opens the save-size dialog when its button is tapped, building a new dialog on each tap. The
 * custom fields are filled from stored preferences. A square preview of the current face is drawn
 * onto the three size buttons, and each button is wired to its save listener. The listeners reach
 * the activity, context and face view through this object, and they get the dialog so the save can
 * dismiss it.
 */
package com.sw.facecreator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Locale;

class SaveSizeDialog implements View.OnClickListener
{
    final MainActivity activity;
    final Context context;
    final faceView drawing;

    SaveSizeDialog(MainActivity activity, Context context, faceView drawing)
    {
        this.activity = activity;
        this.context = context;
        this.drawing = drawing;
    }

    @Override
    public void onClick(View v)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.size_dialog);
        ImageButton smallButton = dialog.findViewById(R.id.smallButton);
        ImageButton bigButton = dialog.findViewById(R.id.largeButton);
        ImageButton customButton = dialog.findViewById(R.id.customButton);
        EditText widthEdit = dialog.findViewById(R.id.widthEdit);
        EditText heightEdit = dialog.findViewById(R.id.heightEdit);
        // Shows 2048 until a custom save or share stores a size. Locale.US keeps the digits plain
        // for Integer.parseInt in the listener.
        widthEdit.setText(String.format(Locale.US, "%d", activity.preferences.getInt("customwidth", 2048)));
        heightEdit.setText(String.format(Locale.US, "%d", activity.preferences.getInt("customheight", 2048)));
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int maxp = Math.max(point.x, point.y);
        // The preview side is the longer screen side divided by 4.5, so 2400 pixels gives 533. All
        // three buttons share the one bitmap.
        int previewsize = (int) (maxp / 4.5);
        Bitmap preview = Bitmap.createBitmap(previewsize, previewsize, Bitmap.Config.ARGB_8888);
        Canvas previewcanvas = new Canvas(preview);
        drawing.drawSized(previewcanvas, previewsize, previewsize);
        smallButton.setImageBitmap(preview);
        bigButton.setImageBitmap(preview);
        customButton.setImageBitmap(preview);
        smallButton.setOnClickListener(new SaveSmallListener(this, dialog));
        bigButton.setOnClickListener(new SaveLargeListener(this, dialog));
        customButton.setOnClickListener(new SaveCustomListener(this, widthEdit, heightEdit, dialog));
        dialog.show();
    }
}
