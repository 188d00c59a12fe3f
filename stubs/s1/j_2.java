// Stand-in for the ad SDK's full-screen content callback, under the shrinker's name.
package s1;

public abstract class j_2
{
    /** The ad was dismissed. */
    public void b()
    {
    }

    /** The ad failed to show. */
    public void c(a_2 adError)
    {
    }

    /** The ad was shown. */
    public void e()
    {
    }
}
