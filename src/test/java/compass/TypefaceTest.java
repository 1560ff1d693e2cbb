/*
 * Checks that NKTextView, given the fontName attribute, gets the very Typeface object that
 * TypefaceCache.loadTypeface returns for the same asset. A missing asset gives null.
 * TypefaceSpanStyled sets the font on both draw and measure paints, and fakes italic with a skew
 * when the paint's previous typeface was italic and the font is not.
 */
package compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;

import com.bribetia.withsound2021.R;
import com.bribetia.withsound2021.metalwithcamera.utilities.NKTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypefaceTest {

    @Test
    public void textViewAndSpanTakeTheFontFromAssets() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        NKTextView view = new NKTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "digital_7.ttf").build());
        Typeface font = TypefaceCache.loadTypeface(context, "digital_7.ttf");
        assertNotNull(font);
        // assertSame, not assertEquals: the view must hold the cached instance, not a second load
        // of the file.
        assertSame(font, view.getTypeface());
        // A missing asset yields null instead of an exception.
        assertNull(TypefaceCache.loadTypeface(context, "missing.ttf"));

        // A style the old typeface had and the font lacks is faked: italic becomes a skew.
        TypefaceSpanStyled span = new TypefaceSpanStyled("digital", font);
        TextPaint italic = new TextPaint();
        italic.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        span.updateDrawState(italic);
        assertSame(font, italic.getTypeface());
        // Skew of -0.25 slants the glyphs to the right, which stands in for italic.
        assertEquals(-0.25f, italic.getTextSkewX(), 0f);

        TextPaint plain = new TextPaint();
        // The previous typeface here has no style, so the font is set and the skew stays 0. The
        // measure path sets the same font, so measured and drawn widths match.
        span.updateMeasureState(plain);
        assertSame(font, plain.getTypeface());
        assertEquals(0f, plain.getTextSkewX(), 0f);
    }
}
