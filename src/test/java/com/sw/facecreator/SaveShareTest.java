/*
 * Saves and shares the rendered face through the dialogs behind the save and share buttons, with
 * Robolectric standing in for the media store and content provider. save points the media store's
 * next insert at an in-memory stream and clicks a size button. It then waits for the toast that
 * ends the save before decoding the PNG. JUnit makes a new instance for every test and the field
 * starts an activity, so each test gets its own activity.
 */
package com.sw.facecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest
{
    private final MainActivity activity = Screen.start();

    /**
     * Returns the latest dialog Robolectric saw, which is the one this click opened.
     */
    private Dialog open(int button)
    {
        activity.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The PNG that the save writes, through a stream that stands for the media store's. */
    private Bitmap save(Dialog dialog, int button) throws Exception
    {
        ContentResolver resolver = activity.getContentResolver();
        ShadowContentResolver media = shadowOf(resolver);
        // Fixes the id of the next insert so that the URI the save opens for writing is the one
        // registered below.
        media.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
        dialog.findViewById(button).performClick();
        // The save runs on the executor; waitFor keeps running the main looper until its toast
        // appears.
        Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The first insert is the image's row, and its values give the folder and file name.
        ContentValues values = media.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Faces", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.startsWith("Face ") && name.endsWith(".png"));
        assertEquals("Image saved to: Pictures/Faces/" + name, ShadowToast.getTextOfLatestToast());
        return BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    /**
     * Checks that something was drawn: the middle is not transparent and differs from the corner.
     */
    private static void assertNotBlank(Bitmap bitmap)
    {
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertNotEquals(0, centre);
        assertNotEquals(centre, bitmap.getPixel(0, 0));
    }

    @Test
    public void savingSmallKeepsTheFacesAspectWithAShortSideOf256() throws Exception
    {
        Dialog dialog = open(R.id.saveButton);
        // The default custom width when none is stored.
        assertEquals("2048", ((EditText) dialog.findViewById(R.id.widthEdit)).getText().toString());
        Bitmap png = save(dialog, R.id.smallButton);
        // the face is 300 by 400
        assertEquals(256, png.getWidth());
        assertEquals(341, png.getHeight());
        assertNotBlank(png);
    }

    @Test
    public void savingACustomSizeUsesAndStoresIt() throws Exception
    {
        Dialog dialog = open(R.id.saveButton);
        ((EditText) dialog.findViewById(R.id.widthEdit)).setText("300");
        ((EditText) dialog.findViewById(R.id.heightEdit)).setText("200");
        Bitmap png = save(dialog, R.id.customButton);
        assertEquals(300, png.getWidth());
        assertEquals(200, png.getHeight());
        assertNotBlank(png);
        // The stored width comes back filled in when the dialog opens again.
        assertEquals(300, activity.preferences.getInt("customwidth", 0));
        assertEquals("300", ((EditText) open(R.id.saveButton).findViewById(R.id.widthEdit)).getText().toString());
    }

    @Test
    public void anInvalidCustomSizeSavesAndStoresNothing() throws Exception
    {
        // Empty, non-numeric and zero widths all give the same toast, and nothing reaches the
        // media store.
        for (String width : new String[]{"", "abc", "0"})
        {
            Dialog dialog = open(R.id.saveButton);
            ((EditText) dialog.findViewById(R.id.widthEdit)).setText(width);
            dialog.findViewById(R.id.customButton).performClick();
            assertEquals("Invalid image size", ShadowToast.getTextOfLatestToast());
            // Reset so that each round sees only its own toast.
            ShadowToast.reset();
        }
        // Gives a save that might still start on the executor time to reach the resolver before
        // the check.
        Thread.sleep(100);
        Screen.idle();
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // A default of -1 tells nothing stored apart from a stored 0.
        assertEquals(-1, activity.preferences.getInt("customwidth", -1));
    }

    @Test
    public void sharingOpensTheChooserWithTheRenderedFileBehindAContentUri() throws Exception
    {
        // Small size, as in the save test, so the same 256 by 341 is expected.
        open(R.id.shareButton).findViewById(R.id.smallButton).performClick();
        // Sharing also renders off the main thread, so the test waits until the chooser is
        // started.
        Screen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The receiving app can read the file only with this grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.android.provider.DataSharing", uri.getAuthority());

        // The image is written to the app's cache and exposed through the provider.
        File file = new File(activity.getCacheDir(), "Faces/Face.png");
        assertEquals(256, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // Reading back through the URI shows that the provider serves the same image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri))
        {
            Bitmap png = BitmapFactory.decodeStream(in);
            assertEquals(256, png.getWidth());
            assertEquals(341, png.getHeight());
            assertNotBlank(png);
        }
    }
}
