/*
 * Tests ContrastAdjuster built two ways. From a theme context, the dark Material theme turns it on
 * and the light AppTheme leaves it off. With explicit colours, an overlay colour can be tested.
 * adjust(amount) returns a colour that moves from the base toward the theme's text colour as the
 * amount grows. maybeApply changes only a colour whose RGB equals the base, and keeps the caller's
 * alpha.
 */
package contrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.ColorUtils;

import com.bribetia.withsound2021.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContrastAdjusterTest {

    private static ContrastAdjuster forTheme(int theme) {
        return new ContrastAdjuster(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
    }

    @Test
    public void blendsTheBaseColourTowardTheTextColourAsTheAmountGrows() {
        // The dark Material theme turns the overlay on: dark surface, light text colour.
        ContrastAdjuster adjuster = forTheme(R.style.Theme_MaterialComponents);
        assertTrue(adjuster.isEnabled());
        int base = adjuster.adjust(0);
        int low = adjuster.adjust(2);
        int high = adjuster.adjust(24);
        // The red channel grows with the amount: 0 < 2 < 24. Red equal to blue at 24 shows the
        // result is a neutral grey heading toward the light text colour.
        assertTrue(Color.red(base) < Color.red(low));
        assertTrue(Color.red(low) < Color.red(high));
        assertEquals(Color.red(high), Color.blue(high));

        // Other colours pass unchanged; the base colour keeps the caller's alpha.
        assertEquals(Color.RED, adjuster.maybeApply(Color.RED, 24));
        // The base at alpha 0x80 comes back as the amount-24 colour, still at alpha 0x80.
        assertEquals(ColorUtils.setAlphaComponent(high, 0x80), adjuster.maybeApply(ColorUtils.setAlphaComponent(base, 0x80), 24));

        // The light app theme leaves it off.
        ContrastAdjuster light = forTheme(R.style.AppTheme);
        assertFalse(light.isEnabled());
        // When disabled, the amount has no effect.
        assertEquals(light.adjust(0), light.adjust(24));
    }

    @Test
    public void overlayColourIsLaidOnlyOverABlendedColour() {
        ContrastAdjuster plain = new ContrastAdjuster(true, Color.WHITE, 0, Color.BLACK, 1f);
        ContrastAdjuster tinted = new ContrastAdjuster(true, Color.WHITE, Color.BLUE, Color.BLACK, 1f);
        // At amount 0 the overlay is not laid on: the result is the base colour, black here.
        assertEquals(Color.BLACK, tinted.adjust(0));
        int blended = plain.adjust(8);
        int overlaid = tinted.adjust(8);
        // The overlay keeps red within 1 of the plain blend, while the blue overlay raises the
        // blue channel.
        assertEquals(Color.red(blended), Color.red(overlaid), 1);
        assertTrue(Color.blue(overlaid) > Color.blue(blended));
    }
}
