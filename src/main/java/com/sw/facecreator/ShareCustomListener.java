/*
 * Handles the custom-size button of the share dialog: it reads width and height, starts the share,
 * and remembers the size.
 */
package com.sw.facecreator;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class ShareCustomListener implements View.OnClickListener
{
    final ShareSizeDialog sizeDialog;
    final EditText widthEdit;
    final EditText heightEdit;
    final Dialog dialog;

    ShareCustomListener(ShareSizeDialog sizeDialog, EditText widthEdit, EditText heightEdit, Dialog dialog)
    {
        this.sizeDialog = sizeDialog;
        this.widthEdit = widthEdit;
        this.heightEdit = heightEdit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            int width = Integer.parseInt(widthEdit.getText().toString());
            int height = Integer.parseInt(heightEdit.getText().toString());
            // A non-positive size is rejected through the same path as unparsable or out-of-range
            // text, so every bad entry shows the same toast and leaves the dialog open.
            if (width <= 0 || height <= 0)
                throw new NumberFormatException();
            sizeDialog.activity.shareImage(width, height, sizeDialog.drawing, sizeDialog.context, dialog);
            // Uses the same keys as the save dialog, so both dialogs prefill with the last custom
            // size used.
            sizeDialog.activity.preferencesEditor.putInt("customwidth", width).apply();
            sizeDialog.activity.preferencesEditor.putInt("customheight", height).apply();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            Toast.makeText(sizeDialog.context, "Invalid image size", Toast.LENGTH_LONG).show();
        }
    }
}
