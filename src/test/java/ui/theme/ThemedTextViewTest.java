/*
 * Checks that ThemedTextView takes its line height from its text appearance, both at construction
 * and through setTextAppearance. A lineHeight attribute set on the view wins over the appearance.
 * The theme TestThemeWithLineHeightDisabled stops the appearance's line height from being applied.
 */
package ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.bribetia.withsound2021.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Material's TestStyleWithLineHeight text appearance sets lineHeight to 200px.
@RunWith(RobolectricTestRunner.class)
public class ThemedTextViewTest {

    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    private static Robolectric.AttributeSetBuilder withAppearance() {
        // The appearance is given as a style reference string, which Robolectric resolves against
        // the context's resources.
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.textAppearance, "@style/TestStyleWithLineHeight");
    }

    @Test
    public void takesTheLineHeightOfItsTextAppearance() {
        Context context = themed(R.style.AppTheme);
        assertEquals(200, new ThemedTextView(context, withAppearance().build()).getLineHeight());

        // A null attribute set means no appearance at first, so only the later call can bring in
        // the 200px line height.
        ThemedTextView later = new ThemedTextView(context, null);
        later.setTextAppearance(context, R.style.TestStyleWithLineHeight);
        assertEquals(200, later.getLineHeight());
    }

    @Test
    public void ownLineHeightWinsAndTheThemeCanTurnItOff() {
        // The view's own lineHeight, a dimen that yields 100px here, takes precedence over the
        // appearance's 200px.
        AttributeSet own = withAppearance().addAttribute(R.attr.lineHeight, "@dimen/material_text_view_test_line_height_override").build();
        assertEquals(100, new ThemedTextView(themed(R.style.AppTheme), own).getLineHeight());

        Context off = themed(R.style.TestThemeWithLineHeightDisabled);
        // assertNotEquals only proves the 200px was not applied. The line height that results
        // instead is left unchecked.
        assertNotEquals(200, new ThemedTextView(off, withAppearance().build()).getLineHeight());
        ThemedTextView later = new ThemedTextView(off, null);
        later.setTextAppearance(off, R.style.TestStyleWithLineHeight);
        assertNotEquals(200, later.getLineHeight());
    }
}
