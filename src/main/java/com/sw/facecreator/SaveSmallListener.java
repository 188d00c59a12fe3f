/*
 * Saves at a size whose shorter side is 256 pixels, keeping the face's intrinsic aspect ratio.
 */
package com.sw.facecreator;

import android.app.Dialog;
import android.view.View;

class SaveSmallListener implements View.OnClickListener
{
    final SaveSizeDialog sizeDialog;
    final Dialog dialog;

    SaveSmallListener(SaveSizeDialog sizeDialog, Dialog dialog)
    {
        this.sizeDialog = sizeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        int w = sizeDialog.drawing.getintrinsicwidth(), h = sizeDialog.drawing.getintrinsicheight();
        // For example, an intrinsic size of 500×800 gives s = 0.512 and an output of 256×409, with
        // the cast truncating.
        double s = 256.0 / Math.min(w, h);
        sizeDialog.activity.saveImage((int) (w * s), (int) (h * s), sizeDialog.drawing, sizeDialog.context, dialog);
    }
}
