/*
 * A text view that takes its line height from its text appearance when the Material theme allows
 * it. Construction wraps the context in the Material theme overlay, then applies the appearance's
 * line height only if the view's own attributes set none. setTextAppearance applies the new
 * appearance's line height directly, without that check.
 */
package ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedTextView extends AppCompatTextView {
    public ThemedTextView(Context context, AttributeSet attributeSet) {
        // Uses the platform textViewStyle attribute as the default style.
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The overlay has to wrap the context before super runs, so every later attribute lookup
        // through getContext sees the overlaid theme.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        this.applyThemeAttributes(attributeSet, defStyleAttr, 0);
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray typedArray = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        int lineHeight = ThemedTextView.resolveFirstAttribute(this.getContext(), typedArray, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        typedArray.recycle();
        // A negative value means neither line-height attribute was set, so the current line height
        // is kept.
        if (lineHeight < 0) return;
        this.setLineHeight(lineHeight);
    }

    private static boolean isThemeEnabled(Context context) {
        // A theme without this attribute counts as enabled, because the default is true.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int resolveTextAppearanceResId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int resId = typedArray.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        typedArray.recycle();
        return resId;
    }

    private void applyThemeAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = this.getContext();
        if (!ThemedTextView.isThemeEnabled(context)) return;
        Resources.Theme theme = context.getTheme();
        // defStyleAttr is reused here to hold the text appearance resource id. The lookup runs
        // only when the view sets no line height directly, and -1 means the view has no text
        // appearance.
        if (ThemedTextView.hasLegacyAttributes(context, theme, attributeSet, defStyleAttr, defStyleRes) || (defStyleAttr = ThemedTextView.resolveTextAppearanceResId(theme, attributeSet, defStyleAttr, defStyleRes)) == -1) return;
        this.applyLineHeight(theme, defStyleAttr);
    }

    // Returns the first non-negative dimension found among the given attribute indices, or -1.
    private static int resolveFirstAttribute(Context context, TypedArray typedArray, int ... indices) {
        int value = -1;
        int index = 0;
        // Indices are tried in the order given, so android:lineHeight takes priority over the
        // library's lineHeight.
        while (index < indices.length && value < 0) {
            // Each attribute is read with -1 as its default, so the loop stops at the first one
            // that is present and non-negative.
            value = MaterialResources.getDimensionPixelSize(context, typedArray, indices[index], -1);
            ++index;
        }
        return value;
    }

    // True if the view's own attributes already define a line height.
    private static boolean hasLegacyAttributes(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = resolveFirstAttribute(context, typedArray, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        typedArray.recycle();
        if (lineHeight == -1) return false;
        return true;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (!ThemedTextView.isThemeEnabled(context)) return;
        // Unlike construction, this does not check for a line height set on the view itself, so
        // the appearance's value replaces it.
        this.applyLineHeight(context.getTheme(), resId);
    }
}
