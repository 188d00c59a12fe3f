/*
 * Runs on the UI thread once ShareTask has written the PNG, and opens the system share chooser for
 * that file.
 */
package com.sw.facecreator;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

class ShareIntentRunnable implements Runnable
{
    final String filename;
    final ShareTask task;
    ShareIntentRunnable(ShareTask task, String filename)
    {
        this.task = task;
        this.filename = filename;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // FileProvider turns the cache file into a content URI under this authority, which must
        // match a provider declared for the app. The read grant lets the chosen app open the file.
        Uri contentUri = FileProvider.getUriForFile(task.context, "com.android.provider.DataSharing", new File(filename));
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        task.context.startActivity(Intent.createChooser(intent, "Share Image"));
    }
}
