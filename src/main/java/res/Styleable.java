package res;

import com.bribetia.withsound2021.R;

/**
 * Styleables ThemedTextView reads: the line height of a text appearance and of the view itself.
 * Each attribute is the framework's android:lineHeight with the library's lineHeight as fallback.
 */
public class Styleable {
    public static final int[] TextAppearance = R.styleable.MaterialTextAppearance;
    public static final int TextAppearance_lineHeight = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static final int TextAppearance_lineHeightFallback = R.styleable.MaterialTextAppearance_lineHeight;

    public static final int[] TextView = R.styleable.MaterialTextView;
    public static final int TextView_textAppearance = R.styleable.MaterialTextView_android_textAppearance;
    public static final int TextView_lineHeight = R.styleable.MaterialTextView_android_lineHeight;
    public static final int TextView_lineHeightFallback = R.styleable.MaterialTextView_lineHeight;
}
