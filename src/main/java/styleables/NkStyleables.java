package styleables;

import com.bribetia.withsound2021.R;

/**
 * Attribute sets that custom views read from their XML (declared in res/values/map.xml).
 */
public class NkStyleables {

    /**
     * NKTextView's font name (app:fontName) at index 0: a font file under assets/fonts.
     */
    public static final int[] fontNameAttrs = R.styleable.NKTextView;
}
