/*
 * Text view that reads a font name from the first entry of its NKTextView styled attributes at
 * construction. It then applies the typeface that TypefaceCache.loadTypeface returns for that
 * name.
 */
package com.bribetia.withsound2021.metalwithcamera.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bribetia.withsound2021.R;

import compass.TypefaceCache;

public class NKTextView extends AppCompatTextView {

	String fontName;

	public NKTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = null;

		try {

			a = getContext().obtainStyledAttributes(attrs, R.styleable.NKTextView);
			this.fontName = a.getString(0);
			applyFont();

		} finally {
			// Recycled in finally, so the TypedArray is released even if reading it or loading the
			// font throws.
			if (a != null)
				a.recycle();
		}
	}

	private void applyFont() {
		Typeface typeFace = TypefaceCache.loadTypeface(getContext(), this.fontName);
		setTypeface(typeFace);
	}
}
