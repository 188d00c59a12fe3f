// Stand-in for the ad SDK's load error.
package com.google.android.gms.ads;

/**
 * Holds only a message and does not extend AdError, unlike the SDK's.
 */
public class LoadAdError
{
    private final String message;

    public LoadAdError(String message)
    {
        this.message = message;
    }

    /** The error's message. */
    public String getMessage()
    {
        return message;
    }
}
