package com.bribetia.withsound2021.simplemetaldetector;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A modified TextView that will automatically scroll to the right end of the
 * text then automatically start again.
 */
public class ScrollTextView extends AppCompatTextView {

	private android.widget.Scroller scroller;
	private int duration = 10000;
	private int scrollOffset = 0;
	private boolean scrollPending = true;
	
	public ScrollTextView(Context context, AttributeSet attrs) {
		// This constructor ends VISIBLE, overriding the INVISIBLE set by the three-argument one.
		// Views built with three arguments stay hidden until startScrolling().
		this(context, attrs, android.R.attr.textViewStyle);
		setSingleLine();
		setEllipsize(null);
		setVisibility(android.view.View.VISIBLE);
	}
	
	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(null);
		setVisibility(android.view.View.INVISIBLE);
	}
	
	private int measureTextWidth() {
		Paint paint = this.getPaint();
		Rect bounds = new Rect();
		String text = this.getText().toString();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The text's pixel width plus the view width. For example, 300 px of text in a 200 px view
		// gives 500.
		return bounds.width() + this.getWidth();
	}
	
	/**
	 * Starts the horizontal scroll if one is pending and clears scrollPending.
	 * Does nothing while scrollPending is false.
	 */
	public void startScrolling() {
		if (scrollPending) {
			setHorizontallyScrolling(true);
			
			// Use a linear scroller
			scroller = new Scroller(this.getContext(), new LinearInterpolator());
			setScroller(scroller);

			// Now measure to scroll to the end
			int scrollingLen = measureTextWidth() - (getWidth() + scrollOffset);
			// The duration scales with the distance, so speed stays constant: 10000 * 300 / 500 =
			// 6000 ms, and the full 500 px takes 10000 ms.
			int scrollDurationMs = new Double(duration * scrollingLen * 1.0 / measureTextWidth()).intValue();
			this.setVisibility(android.view.View.VISIBLE);
			scroller.startScroll(scrollOffset, 0, scrollingLen, 0, scrollDurationMs);	
			invalidate();
			scrollPending = false;
		}
	}
	
	/**
	 * Starts the scroll again, beginning just off the right edge of the view.
	 */
	public void restart() {
		// A negative offset of one view width places the text just past the right edge.
		this.scrollOffset = getWidth() * - 1;
		scrollPending = true;
		startScrolling();
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		// If we have a scroller, check if it is done. If it's done, restart scrolling.
		if (scroller != null && scroller.isFinished() && scrollPending == false) {
			restart();
		}
	}

	public int getRndDuration() {
		return duration;
	}
	
	public void setRndDuration(int rndDuration) {
		this.duration = rndDuration;
	}
}
