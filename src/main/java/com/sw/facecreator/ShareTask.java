/*
 * Renders the face into a bitmap of the requested size on a pool thread and writes it as a PNG
 * into the app's cache. It then passes the path to ShareIntentRunnable on the UI thread, which
 * opens the share chooser.
 */
package com.sw.facecreator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ShareTask implements Runnable
{
    final int width;
    final int height;
    final Dialog dialog;
    final Context context;
    final faceView view;

    ShareTask(MainActivity mainActivity, Dialog dialog, int width, int height, faceView view, Context context)
    {
        this.dialog = dialog;
        this.width = width;
        this.height = height;
        this.view = view;
        this.context = context;
    }

    @Override
    public void run()
    {
        dialog.dismiss();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.drawSized(c, width, height);
        // The path is fixed as cacheDir/Faces/Face.png, so each share overwrites the previous
        // file. The folder is created on first use.
        String basepath = context.getCacheDir() + File.separator + "Faces";
        File faces = new File(basepath);
        if (!faces.isDirectory())
            faces.mkdirs();
        String filename = basepath + File.separator + "Face.png";
        try
        {
            // On a write failure only the stack trace is logged, and no chooser opens.
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ((Activity)context).runOnUiThread(new ShareIntentRunnable(this, filename));
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
