// Stand-in for the ad SDK's ad request and its builder, under the shrinker's names.
package s1;

public class e_2
{
    public static class a_2
    {
        /** Builds the request. */
        public e_2 c()
        {
            return new e_2();
        }
    }
}
