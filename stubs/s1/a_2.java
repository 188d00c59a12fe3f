// Stand-in for the ad SDK's ad error, under the shrinker's name.
package s1;

public class a_2
{
}
