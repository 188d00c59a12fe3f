package resources;

import com.sw.facecreator.R;

/**
 * The layouts that the code inflates, taken from the R that aapt makes.
 */
public final class Layouts
{
    public static final int activityMain = R.layout.activity_main;
    public static final int listItem = R.layout.list_item;
    public static final int sizeDialog = R.layout.size_dialog;
}
