package com.bribetia.withsound2021.withcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The compass image of the torch screen (imgCompass). TorchActivity turns it with setRotation as
 * magnetometer readings arrive.
 */
public class CompassView extends ImageView {

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
