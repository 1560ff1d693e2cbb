/*
 * Draws a target image centred in the view, as a square whose side is one fifth of the view width.
 * Unless the target-only flag is set, it also draws a grid of thin lines with the same spacing,
 * passing through the target's edges and reaching the view's borders. The bitmap and paint are
 * created on the first draw with a nonzero size, and both setters of the flag ask for a redraw.
 */
package com.bribetia.withsound2021.metalwithcamera.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bribetia.withsound2021.R;

public class GridView extends View {
	private Bitmap targetBitmap;
	private Paint gridPaint;
	private final Rect targetRect = new Rect();
	private boolean showOnlyTarget = false;
	
	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void toggleShowOnlyTarget() {
		showOnlyTarget = !showOnlyTarget;
		invalidate();
	}
	
	public boolean getShowOnlyTarget() {
		return showOnlyTarget;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (width < 1 || height < 1)
			return;

		// Example for 1000 x 1500 px: the gap is 200, so the target spans x 400..600 and y
		// 650..850. Vertical lines fall at 400, 200 and 0, then at 400 to 1000. Horizontal lines
		// fall at 650, 450, 250 and 50, then at 650 to 1450.
		int pixelGap = width / 5;

		// The paint is built in the same branch as the bitmap, so gridPaint is set whenever
		// targetBitmap is.
		if (this.targetBitmap == null) {
			this.targetBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_target);
			this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.gridPaint.setStyle(Paint.Style.STROKE);
			this.gridPaint.setColor(Color.parseColor("#0a0a0a"));
			this.gridPaint.setStrokeWidth(2);
		}

		int xPos = (width - pixelGap) / 2;
		int yPos = (height - pixelGap) / 2;

		targetRect.set(xPos, yPos, xPos + pixelGap, yPos + pixelGap);
		canvas.drawBitmap(targetBitmap, null, targetRect, null);

		// In target-only mode the grid loops are skipped, leaving just the bitmap drawn above.
		if (!showOnlyTarget) {
			for (int i = xPos; i >= 0; i -= pixelGap)
				canvas.drawLine(i, 0, i, height, gridPaint);

			for (int i = xPos; i <= width; i += pixelGap)
				canvas.drawLine(i, 0, i, height, gridPaint);

			for (int i = yPos; i >= 0; i -= pixelGap)
				canvas.drawLine(0, i, width, i, gridPaint);

			for (int i = yPos; i <= height; i += pixelGap)
				canvas.drawLine(0, i, width, i, gridPaint);
		}
	}
	
	public void setShowOnlyTarget(boolean showOnlyTarget) {	
		this.showOnlyTarget = showOnlyTarget;
		this.invalidate();
	}
}
