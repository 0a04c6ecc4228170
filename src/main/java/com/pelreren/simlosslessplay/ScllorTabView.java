/*
 * Draws a tab indicator: a rectangle one tab wide in the indicator colour, placed at the current
 * position plus the scroll offset, with any part that runs past the right edge drawn again from
 * the left edge.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScllorTabView extends View {
	private final Paint paint;

	private int indicatorColor;

	private float positionOffset;
    /**
     * Starts at 1, so before setTotalTabNum is called the indicator spans the whole width.
     */
    private int tabCount = 1;
    
    private int position;

    public ScllorTabView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public void setScrollPosition(int position, float positionOffset) {
        updateScrollState(indicatorColor, position, positionOffset);
    }

	/**
	 * Redraws only when the colour, position or offset has actually changed.
	 */
	public void updateScrollState(int color,
			int position2, float positionOffset2) {
		if (indicatorColor != color
				|| this.position != position2
				|| this.positionOffset != positionOffset2) {
			indicatorColor = color;
			position = position2;
			positionOffset = positionOffset2;
			invalidate();
		};		
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float width = getWidth();
		final float tabWidth = width / tabCount;
	    // With a width of 300 and 3 tabs each tab is 100 wide; at position 2 with offset 0.5, left
	    // is 250 and right is 350, clipped to 300, so delta is 50 and a second rectangle fills 0
	    // to 50.
	    float left = tabWidth * (position + positionOffset);
	    float right = left + tabWidth;
	    float delta = right - width;
	    if (right > width) {
	    	right = width;
	    }
	    final float top = getPaddingTop();
	    final float height = getHeight() - getPaddingBottom();
	    paint.setColor(indicatorColor);
	    canvas.drawRect(left, top, right, height, paint);
	    // The part that runs past the right edge wraps around to the left
	    if (delta > 0) {
	    	canvas.drawRect(0, top, delta, height, paint);
	    };
	}

	/**
	 * Does not invalidate, so a new count shows only at the next draw.
	 */
	public void setTotalTabNum(int count) {
		tabCount = count;
	}
}
