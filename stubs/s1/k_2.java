// Stand-in for the ad SDK's load error, under the shrinker's name.
package s1;

public class k_2
{
    private final String message;

    public k_2(String message)
    {
        this.message = message;
    }

    /** The error's message. */
    public String c()
    {
        return message;
    }
}
