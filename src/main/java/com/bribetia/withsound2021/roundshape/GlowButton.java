/*
 * Compound view that inflates glow_button_round into itself and exposes its glow and source
 * images. The glow image is added to the FadeAnimator singleton when the button gains view focus,
 * gains window focus or becomes VISIBLE. It is removed on the opposite events, so whichever of
 * these events came last decides whether it is registered.
 */
package com.bribetia.withsound2021.roundshape;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import detector.FadeAnimator;

import com.bribetia.withsound2021.R;

/**
 * Button with a glow image that blinks while it has focus and is visible.
 */
public class GlowButton extends RelativeLayout {
	private ImageView glowImage;
	private ImageView srcImage;
	
	public GlowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	private void inflateViews(final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.glow_button_round, this);

		this.glowImage = (ImageView) this.findViewById(R.id.glow_image);
		this.srcImage = (ImageView) this.findViewById(R.id.src_image);	
	}
	
	@Override
	public boolean hasOverlappingRendering() {
		// Returning false tells the framework the children do not overlap, so alpha changes on
		// this layout can skip an offscreen buffer.
		return false;
	}

	private void initialize(final Context context, AttributeSet attrs) {
		inflateViews(context);
		// The styled attributes are obtained and recycled at once, without any value being read.
		context.obtainStyledAttributes(attrs, R.styleable.GlowButton).recycle();		
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		setBlinking(gainFocus);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		setBlinking(hasWindowFocus);
	}

	private void setBlinking(int visibility) {
		// Only VISIBLE registers the glow image; INVISIBLE and GONE both remove it.
		setBlinking(visibility == View.VISIBLE);
	}
	
	private void setBlinking(boolean isBlinking) {
		if (isBlinking)
			FadeAnimator.getInstance().addView(this.glowImage);
		else
			FadeAnimator.getInstance().removeView(this.glowImage);
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		setBlinking(visibility);
	}

	public ImageView getGlowImage() {
		return glowImage;
	}

	public ImageView getSrcImage() {
		return srcImage;
	}
}
