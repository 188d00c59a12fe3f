// Stand-in for the ad SDK's interstitial ad, under the shrinker's name. No network: loading always
// succeeds on the main thread, and showing only reports to the full-screen callback.
package a2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import s1.e_2;
import s1.j_2;

public class a_2
{
    private j_2 callback;

    /** Loads an ad for unitId and hands it to callback.b on the main thread. */
    public static void a(Context context, String unitId, e_2 request, b_2 callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.b(new a_2()));
    }

    /** Sets the full-screen callback. */
    public void b(j_2 callback)
    {
        this.callback = callback;
    }

    /** Shows the ad: tells the callback it was shown, then dismissed. */
    public void d(Activity activity)
    {
        if (callback == null)
            return;
        callback.e();
        callback.b();
    }
}
