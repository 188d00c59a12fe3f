// Stand-in for the ad SDK's interstitial load callback, under the shrinker's name.
package a2;

import s1.k_2;

public abstract class b_2
{
    /** Loading failed. */
    public void a(k_2 loadError)
    {
    }

    /** Loading gave an ad. */
    public void b(a_2 ad)
    {
    }
}
