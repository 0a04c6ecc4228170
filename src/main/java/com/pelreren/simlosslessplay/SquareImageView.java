/*
 * Makes the image view square: it takes the width it is offered and measures itself with that
 * width as both width and height, so a view given 200 pixels of width is measured at 200 by 200.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
		
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size unless the spec is UNSPECIFIED, in which case it
		// returns 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		final int childWidthSize = getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY));
	}
}
