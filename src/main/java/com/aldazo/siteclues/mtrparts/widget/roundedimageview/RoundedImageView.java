package com.aldazo.siteclues.mtrparts.widget.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo slots of the moments screen: the rounded image view of com.makeramen.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
