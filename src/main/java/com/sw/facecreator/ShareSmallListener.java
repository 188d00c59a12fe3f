/*
 * Shares at a size whose shorter side is 256 pixels, keeping the face's intrinsic aspect ratio.
 */
package com.sw.facecreator;

import android.app.Dialog;
import android.view.View;

class ShareSmallListener implements View.OnClickListener
{
    final ShareSizeDialog sizeDialog;
    final Dialog dialog;

    ShareSmallListener(ShareSizeDialog sizeDialog, Dialog dialog)
    {
        this.sizeDialog = sizeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        int w = sizeDialog.drawing.getintrinsicwidth(), h = sizeDialog.drawing.getintrinsicheight();
        // For example, an intrinsic size of 600×900 gives s ≈ 0.427 and an output of 256×384.
        double s = 256.0 / Math.min(w, h);
        sizeDialog.activity.shareImage((int) (w * s), (int) (h * s), sizeDialog.drawing, sizeDialog.context, dialog);
    }
}
