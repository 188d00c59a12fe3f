/*
 * Runs the face editor screen. A tab row picks a feature, and a list shows that feature's numbered
 * drawables for the current gender. Tapping an item puts it on the face view, and a seek bar sets
 * the feature's colour. Background tasks on a shared pool fill the list and post each item back to
 * the main thread, where a load counter drops items from loads that have been replaced. Choices,
 * colour positions, the tab and the gender live in activity preferences and are restored in
 * onCreate before any listener is attached. The save and share dialogs call back into saveImage
 * and shareImage, which render off the main thread.
 */
package com.sw.facecreator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import drawable.PartDrawable;

public class MainActivity extends AppCompatActivity
{
    /**
     * One pool, sized to the CPU count, runs list loads, saves and shares alike. When all its
     * threads are busy, a new task waits in the queue behind the others.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Futures of list loads that may still be running. reloadDrawables cancels and empties it
     * before queuing the next load, and only main-thread callers touch it.
     */
    private final HashSet<Future<?>> pendingFutures = new HashSet<>();
    /**
     * Number of the newest drawable load. Items that an older, cancelled load posts are dropped.
     * Touched on the main thread only.
     */
    private int loadCount;
    /**
     * Tab in focus, 0 for skin through 5 for mouth. It indexes featureKeys and picks the case in
     * applyFeature, reloadDrawables and FaceViewHolder.onClick.
     */
    private int selectedTab;
    /**
     * Set when the ad loads and cleared when loading fails or once it has been shown. While it is
     * null, saves and shares go ahead without an ad.
     */
    private InterstitialAd interstitialAd;
    SharedPreferences preferences;
    /**
     * A single editor is reused for every write in this class and its helpers, and each put is
     * followed by apply().
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Preference key for each tab's colour position, indexed by tab. Each stores a fraction of the
     * seek bar's range from 0 to 1. The tab row must not have more tabs than this array has keys.
     */
    final String[] featureKeys = {"facecol", "haircol", "eyecol", "eyebrowcol", "nosecol", "mouthcol"};
    private SwitchCompat genderSwitch;
    private RecyclerView recyclerView;

    /**
     * Asks for the write permission with request code 0, and only when it is not held yet.
     */
    private void requestStoragePermission()
    {
        //only needed on Android 9 and lower
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
    }

    /**
     * Queues the render and MediaStore insert on the executor and shows the interstitial at once,
     * so the ad and the save run side by side. w and h are the output size in pixels: the custom
     * listener checks that they are positive, and the small and large listeners derive them from
     * the face's intrinsic size.
     */
    final void saveImage(int w, int h, faceView drawing, Context context, Dialog dialog)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The permission only matters below Android 10 (API 29). From that level on, the
                // check is skipped and the insert goes ahead.
                boolean needPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

                // When permission is missing, only the request is made. The dialog stays open and
                // nothing is written, so the user has to pick a size again after granting.
                if (needPermission)
                    requestStoragePermission();
                else
                {
                    dialog.dismiss();
                    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp);
                    drawing.drawSized(c, w, h);
                    // The name carries the local time to the second, so saves made in different
                    // seconds get different display names.
                    String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    String filename = "Face " + dateString + ".png";
                    ContentResolver resolver = context.getContentResolver();
                    Uri imageUri = null;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, "Face");
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    // RELATIVE_PATH is only supported from Android 10, so below that the record
                    // gets no Faces subfolder. The toast below reports the matching shorter path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Faces");
                    try
                    {
                        // A failed insert is only logged. imageUri stays null, and the next block
                        // turns that into an IOException.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        // Both failure checks throw IOException so that one catch path handles
                        // them. A failure shows no toast, only a logged stack trace.
                        if (imageUri == null) throw new IOException("Failed to create new MediaStore record.");

                        OutputStream stream = resolver.openOutputStream(imageUri);
                        if (stream == null) throw new IOException("Failed to get output stream.");

                        // The quality value is ignored for PNG, which is lossless.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted to the UI thread because this code runs on a pool thread.
                                // The reported path follows the same version split as
                                // RELATIVE_PATH.
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                    Toast.makeText(context, "Image saved to: "+Environment.DIRECTORY_PICTURES + File.separator + filename, Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(context, "Image saved to: "+Environment.DIRECTORY_PICTURES + File.separator + "Faces" + File.separator + filename, Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (FileNotFoundException e)
                    {
                        // Deletes the half-made MediaStore record so no empty image entry is left
                        // behind. imageUri is null only when the insert itself failed.
                        if (imageUri != null)
                            resolver.delete(imageUri, null, null);
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        // The same cleanup covers the null-stream check above, where the record
                        // exists but could not be opened.
                        if (imageUri != null)
                            resolver.delete(imageUri, null, null);
                        e.printStackTrace();
                    }
                }
            }
        };
        executor.submit(runnable);
        // The ad is shown right after queuing, not after the save finishes, so the toast can
        // appear while the ad is still up.
        if(interstitialAd!=null)
            interstitialAd.show(this);
        else
            System.out.println("The interstitial ad wasn't ready yet.");
    }

    /**
     * Works like saveImage. ShareTask renders and writes the file on the executor and then opens
     * the share sheet on the UI thread, while the ad is shown here straight away.
     */
    final void shareImage(int w, int h, faceView drawing, Context context, Dialog dialog)
    {
        ShareTask shareTask = new ShareTask(this, dialog, w, h, drawing, context);
        executor.submit(shareTask);
        if(interstitialAd!=null)
            interstitialAd.show(this);
        else
            System.out.println("The interstitial ad wasn't ready yet.");
    }

    /**
     * Turns a 0-to-1 position into a colour from the tab's palette, writes it into the face view's
     * fill holders, then invalidates so the view redraws. It is called for every tab at startup,
     * from the seek bar while dragging, and after a list item is tapped. The nose tab and any
     * index outside 0 to 5 only redraw.
     */
    public static void applyFeature(int tabIndex, double progress, faceView drawing)
    {
        int n;
        switch (tabIndex)
        {
            case 0://skin
                int face = drawing.skinPalette.colorAt(progress);
                drawing.skinColor.setFillColor(face);
                // The shadow is the skin colour scaled by lightnessLimit with alpha kept. For
                // example, skin (200,150,100) with a limit of 0.8 gives (160,120,80).
                // lightnessLimit comes from the face's metrics file, so that file must be read
                // before this runs.
                drawing.shadow.setFillColor(Color.argb(Color.alpha(face),
                        (int) (Color.red(face) * drawing.lightnessLimit),
                        (int) (Color.green(face) * drawing.lightnessLimit),
                        (int) (Color.blue(face) * drawing.lightnessLimit)));
                break;
            case 1://hair
                // n is the index of the last hair colour holder, and the loops below walk from n
                // down to 0.
                n = drawing.hairColors.size() - 1;
                int hair = drawing.hairPalette.colorAt(progress);
                drawing.hairColors.get(n).setFillColor(hair);
                int[] rgb = {255, Color.red(hair), Color.green(hair), Color.blue(hair)};
                double tint = drawing.saturationLimit;
                // tint starts at saturationLimit and falls by tintStep per holder, clamped at 0 so
                // no channel goes negative. For example, a limit of 0.8 with n = 3 gives a step of
                // 2·0.2/3 ≈ 0.133, so the darkened holders get 0.8, 0.667 and 0.533. With n = 0
                // the step divides by zero, but it is never used in that case.
                double tintStep = 2 * (1 - tint) / n;
                // With exactly two holders both are darkened: index 1 by tint and index 0 by tint
                // minus one step. A limit of 0.8 gives a step of 0.4, so the factors are 0.8 and
                // 0.4.
                if (n == 1)
                {
                    for (int i = n; i >= 0; i--)
                    {
                        drawing.hairColors.get(i).setFillColor(Color.argb(rgb[0], (int) (rgb[1] * tint), (int) (rgb[2] * tint), (int) (rgb[3] * tint)));
                        tint -= tintStep;
                        if (!(tint > 0))
                            tint = 0;
                    }
                } else
                {
                    // With one holder or more than two, the top holder is lightened toward white
                    // by 1 − tint. For example, red 100 with tint 0.8 becomes 100 + 155·0.2 = 131.
                    // The lower holders are then darkened with the falling tint.
                    drawing.hairColors.get(n).setFillColor(Color.argb(rgb[0], (int) (rgb[1] + (255 - rgb[1]) * (1 - tint)), (int) (rgb[2] + (255 - rgb[2]) * (1 - tint)), (int) (rgb[3] + (255 - rgb[3]) * (1 - tint))));
                    for (int i = n - 1; i >= 0; i--)
                    {
                        drawing.hairColors.get(i).setFillColor(Color.argb(rgb[0], (int) (rgb[1] * tint), (int) (rgb[2] * tint), (int) (rgb[3] * tint)));
                        tint -= tintStep;
                        if (!(tint > 0))
                            tint = 0;
                    }
                }
                break;
            case 2://eye
                // Eyes and eyebrows each have a mirrored holder that gets the same colour, so both
                // sides match.
                n = drawing.eyePalette.colorAt(progress);
                drawing.eyeColor.setFillColor(n);
                drawing.mirroredEyeColor.setFillColor(n);
                break;
            case 3://eyebrows
                n = drawing.eyebrowPalette.colorAt(progress);
                drawing.eyebrowColor.setFillColor(n);
                drawing.mirroredEyebrowColor.setFillColor(n);
                break;
            case 4://nose
                break;
            case 5://mouth
                n = drawing.lipPalette.colorAt(progress);
                drawing.mouthColor.setFillColor(n);
                break;
        }
        // Runs for every tab. FaceViewHolder.onClick ends with a call here, so this also redraws
        // the view after a part is swapped.
        drawing.invalidate();
    }

    // loads numbered drawables until one is missing or the thread is interrupted
    void loadDrawables(String key, String gender, ArrayList<Drawable> drawables, int load)
    {
        // storedItem is the stored choice for this feature. Its file is loaded fresh and kept out
        // of the cache. If the stored choice belongs to the other gender, no item matches and
        // every item is cached.
        String defaultItem = key + "_" + gender + "_0_svg";
        // With the stored choice at index 2, for example, item 2 is created fresh while items 0, 1
        // and 3 onward come from or go into the cache.
        String storedItem = preferences.getString(key, defaultItem);
        int i = 0;
        boolean found = false;
        // Thread.interrupted() reads and clears the flag, so each of the two checks sees only an
        // interrupt that arrived since the previous check, and either check ends the loop. The
        // interrupt comes from cancel(true) in reloadDrawables.
        while (!Thread.interrupted() && !found)
        {
            String filekey = key + "_" + gender + "_" + i + "_svg";
            // Item i's resource name is <key>_<gender>_<i>_svg, for example hair_female_2_svg. A
            // null drawable ends the sequence, so items past a gap in the numbering are never
            // loaded.
            Drawable image = DrawableCache.load(filekey, this, filekey.equals(storedItem));
            // The second check catches an interrupt that arrived during the slow load, so that
            // drawable is not posted.
            if (image == null || Thread.interrupted())
                found = true;
            else
            {
                // Items are posted in file order, so a list position equals the file number i.
                // FaceViewHolder.onClick relies on this to rebuild the stored name.
                i++;
                // Adds and notifies once per item on the main thread, so the list grows while
                // loading continues and the adapter never sees it change off that thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A post queued just before cancellation would otherwise land in the new,
                        // cleared list.
                        if (load != loadCount)
                            return;
                        drawables.add(image);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Cancels any running list load, empties the shared list, and queues a new load for the
     * selected tab and gender. It is called from onCreate and from the gender and tab listeners,
     * all on the main thread.
     */
    public void reloadDrawables(boolean isFemale, ArrayList<Drawable> drawables)
    {
        // Futures are gathered first and removed afterwards because removing from a HashSet while
        // iterating over it throws ConcurrentModificationException.
        HashSet<Future<?>> toDelete = new HashSet<>();
        for (Future<?> future : pendingFutures)
        {
            // cancel(true) interrupts a running load, which loadDrawables notices at its next
            // check. A queued load that has not started yet never runs.
            future.cancel(true);
            toDelete.add(future);
        }
        for(Future<?> future: toDelete)
            pendingFutures.remove(future);
        // The list is cleared here on the main thread, and the adapter is told about it at once.
        drawables.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // The counter is bumped after clearing, so any item the old task has already posted fails
        // the check in loadDrawables and never reaches the emptied list.
        final int load = ++loadCount;

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Each tab loads the feature prefix at the same position as its key in
                // featureKeys.
                switch (selectedTab)
                {
                    case 0:
                        // gender is "male" or "female". Resource names follow
                        // "<feature>_<gender>_<i>_svg".
                        loadDrawables("face", !isFemale ? "male" : "female", drawables, load);
                        break;
                    case 1:
                        loadDrawables("hair", !isFemale ? "male" : "female", drawables, load);
                        break;
                    case 2:
                        loadDrawables("eye", !isFemale ? "male" : "female", drawables, load);
                        break;
                    case 3:
                        loadDrawables("eyebrow", !isFemale ? "male" : "female", drawables, load);
                        break;
                    case 4:
                        loadDrawables("nose", !isFemale ? "male" : "female", drawables, load);
                        break;
                    case 5:
                        loadDrawables("mouth", !isFemale ? "male" : "female", drawables, load);
                }
            }
        };
        // The future is kept so that the next call can cancel this load.
        pendingFutures.add(executor.submit(runnable));
    }

    /**
     * Process-wide map from resource name to loaded drawable. It is shared by pool threads and the
     * main thread, hence the concurrent map. Entries are never removed, so a cached part stays for
     * the life of the process.
     */
    public static class DrawableCache
    {
        private static final ConcurrentHashMap<String, Drawable> cache = new ConcurrentHashMap<>();

        //if this image is active, don't add it to the cache
        public static Drawable load(String key, Context context, boolean isActive)
        {
            Drawable drawable = cache.get(key);
            // An active item is always created anew, even when a cached copy exists, and the new
            // drawable is returned without replacing the cached one.
            if (drawable == null || isActive)
            {
                // getIdentifier resolves the name to a drawable resource id in this package and
                // returns 0 when no such resource exists.
                drawable = PartDrawable.create(
                        context.getResources(),
                        context.getResources().getIdentifier(key, "drawable", context.getPackageName()),
                        null);
                if (isActive)
                    return drawable;
                cache.put(key, drawable);
            }
            return drawable;
        }
    }

    /**
     * Builds the screen in a fixed order. It restores state into the widgets, starts the first
     * list load, reads the saved face metrics and parts, and applies every stored colour.
     * Listeners are attached only after that, so the restore neither fires them nor writes
     * preferences back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError)
            {
                System.out.println(loadError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                interstitialAd = ad;
                System.out.println("loaded add");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        System.out.println("The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError)
                    {
                        System.out.println("The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        // An interstitial can be shown only once, so it is cleared as soon as it
                        // shows. Later saves and shares in this activity run without an ad.
                        interstitialAd = null;
                        System.out.println("The ad was shown.");
                    }
                });
            }
        });


        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter, reloadDrawables and the posted adds all share this one list, and it is
        // changed only on the main thread.
        ArrayList<Drawable> drawables = new ArrayList<>();
        FaceAdapter faceAdapter = new FaceAdapter(this, drawables);
        recyclerView.setAdapter(faceAdapter);
        genderSwitch = findViewById(R.id.genderSwitch);
        TabLayout tabs = findViewById(R.id.tabs);
        final faceView drawing = findViewById(R.id.face);
        SeekBar seeker = findViewById(R.id.seekBar);
        ImageButton share = findViewById(R.id.shareButton);
        ImageButton savebutton = findViewById(R.id.saveButton);

        // Restored before the listeners below are attached, so selecting the tab, setting the seek
        // bar and checking the switch fire no listener.
        selectedTab = preferences.getInt("tabindex", 0);
        tabs.getTabAt(selectedTab).select();
        // A stored fraction maps back to seek bar steps: 0.25 with a max of 100 gives progress 25,
        // and the default 0.5 puts the thumb midway.
        seeker.setProgress((int) (preferences.getFloat(featureKeys[selectedTab], 0.5f) * seeker.getMax()));
        // Checked means female, and that is the default, matching the female default part names
        // below.
        genderSwitch.setChecked(preferences.getBoolean("MF", true));
        // Needs the adapter and selectedTab to be set first, which is why it comes after both.
        reloadDrawables(genderSwitch.isChecked(), drawables);
        try
        {
            // The face name picks the metrics asset. face_female_0_svg splits into face, female
            // and 0, giving female_0.txt, the same file FaceViewHolder.onClick reads for item 0.
            String filenameFace = preferences.getString("face", "face_female_0_svg");
            String[] tokens = filenameFace.split("_");
            InputStream is = getAssets().open(tokens[1] + "_" + tokens[2] + ".txt");
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);
            String line;
            // Each line is key=value and unknown keys are skipped. The values set part offsets and
            // spreads on the face view, plus the shadow and tint limits that applyFeature uses.
            while ((line = buffer.readLine()) != null)
            {
                String[] keyval = line.split("=");
                switch (keyval[0])
                {
                    case "eyespread":
                        drawing.eyeXScale = Float.parseFloat(keyval[1]);
                        break;
                    case "eyeheight":
                        drawing.eyeYOffset = Float.parseFloat(keyval[1]);
                        break;
                    case "eyebrowspread":
                        drawing.eyebrowXScale = Float.parseFloat(keyval[1]);
                        break;
                    case "eyebrowheight":
                        drawing.eyebrowYOffset = Float.parseFloat(keyval[1]);
                        break;
                    case "noseheight":
                        drawing.noseYOffset = Float.parseFloat(keyval[1]);
                        break;
                    case "mouthheight":
                        drawing.mouthYOffset = Float.parseFloat(keyval[1]);
                        break;
                    case "hairheight":
                        drawing.hairYOffset = Float.parseFloat(keyval[1]);
                        break;
                    case "skinshadow":
                        drawing.lightnessLimit = Double.parseDouble(keyval[1]);
                        break;
                    case "hairtint":
                        drawing.saturationLimit = Double.parseDouble(keyval[1]);
                        break;
                }
            }
            // The parts are set only after the metrics read succeeds. If the asset cannot be
            // opened or read, the IOException skips all six setters.
            buffer.close();
            String filenameEyes = preferences.getString("eye", "eye_female_0_svg");
            String filenameEyebrows = preferences.getString("eyebrow", "eyebrow_female_0_svg");
            String filenameNose = preferences.getString("nose", "nose_female_0_svg");
            String filenameMouth = preferences.getString("mouth", "mouth_female_0_svg");
            String filenameHair = preferences.getString("hair", "hair_female_0_svg");
            // Loaded with isActive false, so these drawables go into the cache. A later list load
            // of the stored name builds its own copy, because loadDrawables marks the stored
            // choice as active.
            drawing.setface(DrawableCache.load(filenameFace, this, false));
            drawing.seteyes(DrawableCache.load(filenameEyes, this, false));
            drawing.seteyebrows(DrawableCache.load(filenameEyebrows, this, false));
            drawing.setnose(DrawableCache.load(filenameNose, this, false));
            drawing.setmouth(DrawableCache.load(filenameMouth, this, false));
            drawing.sethair(DrawableCache.load(filenameHair, this, false));
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Runs after the metrics are read because the skin and hair colours depend on
        // lightnessLimit and saturationLimit. Each tab gets its stored fraction, or 0.5 by
        // default.
        for (int i = 0; i < tabs.getTabCount(); i++)
            applyFeature(i, preferences.getFloat(featureKeys[i], 0.5f), drawing);

        genderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the list changes with the gender; the stored part choices and colours stay
                // as they are.
                reloadDrawables(isChecked, drawables);
                preferencesEditor.putBoolean("MF", isChecked).apply();
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Persists the index, moves the seek bar to that tab's stored fraction, and
                // reloads the list. setProgress fires onProgressChanged, which applies the stored
                // colour to the new tab.
                selectedTab = tab.getPosition();
                preferencesEditor.putInt("tabindex", selectedTab).apply();
                seeker.setProgress((int) (preferences.getFloat(featureKeys[selectedTab], 0.5f) * seeker.getMax()));
                boolean isFemale = genderSwitch.isChecked();
                reloadDrawables(isFemale, drawables);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Applied live on every change, including changes made in code, but saved only
                // when dragging stops.
                double norm = progress / (double) seekBar.getMax();
                applyFeature(selectedTab, norm, drawing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Stored as a fraction so the value does not depend on the seek bar's max; 30 of
                // 100 is stored as 0.3.
                preferencesEditor.putFloat(featureKeys[selectedTab], seekBar.getProgress() / (float) seekBar.getMax()).apply();
            }
        });
        // Each button gets its own size dialog listener, bound to this activity and the face view.
        share.setOnClickListener(new ShareSizeDialog(this, this, drawing));
        savebutton.setOnClickListener(new SaveSizeDialog(this, this, drawing));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Queued saves and shares still finish; then the pool's threads end.
        executor.shutdown();
    }

    /**
     * Shows the shared drawables list, one item per row. It holds a reference to that same list,
     * so adds and clears made elsewhere appear after a notify.
     */
    class FaceAdapter extends RecyclerView.Adapter<FaceViewHolder>
    {
        private final int layoutId;
        private final Context context;
        ArrayList<Drawable> drawables;

        FaceAdapter(Context context, ArrayList<Drawable> drawables)
        {
            this.context = context;
            this.layoutId = R.layout.list_item;
            this.drawables = drawables;
        }

        @Override
        public int getItemCount()
        {
            return drawables.size();
        }

        @Override
        public void onBindViewHolder(FaceViewHolder holder, int position)
        {
            holder.setImage(drawables.get(position));
        }

        @Override
        public FaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(layoutId, viewGroup, false);
            return new FaceViewHolder(context, view, drawables, this);
        }
    }

    /**
     * Row whose tap puts its item on the face for the selected tab and stores the item's resource
     * name as that feature's choice.
     */
    class FaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ImageView imageView;
        private final Context context;
        ArrayList<Drawable> drawables;

        FaceViewHolder(Context context, View view, ArrayList<Drawable> drawables, FaceAdapter adapter)
        {
            super(view);
            this.context = context;
            this.drawables = drawables;
            imageView = view.findViewById(R.id.itemImage);
            view.setOnClickListener(this);
        }

        void setImage(Drawable image)
        {
            imageView.setImageDrawable(image);
        }

        @Override
        public void onClick(View v)
        {
            faceView drawing = ((Activity) context).findViewById(R.id.face);
            // The adapter position equals the file number, because loadDrawables adds items in
            // order from 0.
            int pos = getAdapterPosition();
            boolean isFemale = genderSwitch.isChecked();
            switch (selectedTab)
            {
                case 0://skin
                    try
                    {
                        // On the skin tab the face shape brings its own metrics asset,
                        // <gender>_<pos>.txt, in the same key=value format that onCreate reads. A
                        // read error is only logged, and the face still changes.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                getAssets().open((isFemale ? "female_" : "male_") + pos + ".txt")));
                        String line;
                        while ((line = reader.readLine()) != null)
                        {
                            String[] keyval = line.split("=");
                            switch (keyval[0])
                            {
                                case "eyespread":
                                    drawing.eyeXScale = Float.parseFloat(keyval[1]);
                                    break;
                                case "eyeheight":
                                    drawing.eyeYOffset = Float.parseFloat(keyval[1]);
                                    break;
                                case "eyebrowspread":
                                    drawing.eyebrowXScale = Float.parseFloat(keyval[1]);
                                    break;
                                case "eyebrowheight":
                                    drawing.eyebrowYOffset = Float.parseFloat(keyval[1]);
                                    break;
                                case "noseheight":
                                    drawing.noseYOffset = Float.parseFloat(keyval[1]);
                                    break;
                                case "mouthheight":
                                    drawing.mouthYOffset = Float.parseFloat(keyval[1]);
                                    break;
                                case "hairheight":
                                    drawing.hairYOffset = Float.parseFloat(keyval[1]);
                                    break;
                                case "skinshadow":
                                    drawing.lightnessLimit = Double.parseDouble(keyval[1]);
                                    break;
                                case "hairtint":
                                    drawing.saturationLimit = Double.parseDouble(keyval[1]);
                                    break;
                            }
                        }
                        reader.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Builds a new drawable from the shared constant state and mutates it, so
                    // colour changes on the face do not reach the list thumbnail or the cache
                    // entry that share that state.
                    drawing.setface(drawables.get(pos).getConstantState().newDrawable().mutate());
                    // The stored name follows the pattern the list was loaded from. Item 3 of the
                    // female list gives face_female_3_svg, which onCreate later splits to find
                    // female_3.txt.
                    preferencesEditor.putString("face", "face_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;
                case 1://hair
                    drawing.sethair(drawables.get(pos).getConstantState().newDrawable().mutate());
                    preferencesEditor.putString("hair", "hair_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;

                case 2://eyes
                    drawing.seteyes(drawables.get(pos).getConstantState().newDrawable().mutate());
                    preferencesEditor.putString("eye", "eye_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;
                case 3://eyebrows
                    drawing.seteyebrows(drawables.get(pos).getConstantState().newDrawable().mutate());
                    preferencesEditor.putString("eyebrow", "eyebrow_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;
                case 4://nose
                    drawing.setnose(drawables.get(pos).getConstantState().newDrawable().mutate());
                    preferencesEditor.putString("nose", "nose_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;
                case 5://mouth
                    drawing.setmouth(drawables.get(pos).getConstantState().newDrawable().mutate());
                    preferencesEditor.putString("mouth", "mouth_" + (isFemale ? "female_" : "male_") + pos + "_svg").apply();
                    break;
            }
            // Re-applies the tab's stored colour fraction after the swap, and applyFeature's
            // invalidate redraws the view.
            applyFeature(selectedTab, preferences.getFloat(featureKeys[selectedTab], 0.5f), drawing);
        }
    }
}
