package app.styles;

import com.bribetia.withsound2021.R;

/**
 * Attribute sets that the custom views obtain from their layout attributes.
 */
public final class StyleableAttrs {
	/**
	 * The set GlowButton obtains.
	 */
	public static final int[] attrIds61 = R.styleable.GlowButton;

	private StyleableAttrs() {
	}
}
