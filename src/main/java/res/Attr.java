package res;

import com.bribetia.withsound2021.R;

/**
 * Theme attribute ThemedTextView reads.
 */
public class Attr {
    public static final int lineHeightEnabled = R.attr.textAppearanceLineHeightEnabled;
}
