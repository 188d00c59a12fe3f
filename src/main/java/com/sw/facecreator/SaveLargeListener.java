/*
 * Saves at a size whose shorter side is 1024 pixels, keeping the face's intrinsic aspect ratio.
 */
package com.sw.facecreator;

import android.app.Dialog;
import android.view.View;

class SaveLargeListener implements View.OnClickListener
{
    final SaveSizeDialog sizeDialog;
    final Dialog dialog;

    SaveLargeListener(SaveSizeDialog sizeDialog, Dialog dialog)
    {
        this.sizeDialog = sizeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        int w = sizeDialog.drawing.getintrinsicwidth(), h = sizeDialog.drawing.getintrinsicheight();
        // For example, an intrinsic size of 500×800 gives s = 2.048 and an output of 1024×1638,
        // with the cast truncating.
        double s = 1024.0 / Math.min(w, h);
        sizeDialog.activity.saveImage((int) (w * s), (int) (h * s), sizeDialog.drawing, sizeDialog.context, dialog);
    }
}
