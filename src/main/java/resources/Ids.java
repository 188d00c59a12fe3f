package resources;

import com.sw.facecreator.R;

/**
 * The view ids that the code looks up, taken from the R that aapt makes.
 */
public final class Ids
{
    public static final int recyclerView = R.id.recyclerView;
    public static final int genderSwitch = R.id.genderSwitch;
    public static final int tabs = R.id.tabs;
    public static final int face = R.id.face;
    public static final int seekBar = R.id.seekBar;
    public static final int shareButton = R.id.shareButton;
    public static final int saveButton = R.id.saveButton;
    public static final int itemImage = R.id.itemImage;
    public static final int smallButton = R.id.smallButton;
    public static final int largeButton = R.id.largeButton;
    public static final int customButton = R.id.customButton;
    public static final int widthEdit = R.id.widthEdit;
    public static final int heightEdit = R.id.heightEdit;
}
