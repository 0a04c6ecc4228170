/*
 * Draws and edits one ARGB colour, held both as color and as hsv plus alpha. onSizeChanged lays
 * out the three areas and the hue gradient. onDraw paints them with markers placed from hsv and
 * alpha. onTouchEvent turns positions into hue, saturation, value or alpha. The saturation-value
 * square is cached in a bitmap and redrawn only when the hue or the size changes.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation-value square, a hue bar on its right and an alpha bar below both.
 * A touch reports the new ARGB colour to the listener with fromInput false, so the listener
 * rewrites the hex text.
 */
public class ColorPickerView extends View {
	/**
	 * Display density. Every size here is a dp value multiplied by this.
	 */
	private final float density;
	// Width of the hue bar, height of the alpha bar.
	private final float barSize;
	/**
	 * Space between the square and each bar.
	 */
	private final float gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF squareRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	// Off-screen copy of the square for bufferHue, one pixel per dp.
	private final ColorPickerBuffer buffer = new ColorPickerBuffer();
	/**
	 * -1 lies outside 0 to 360, so it never matches a real hue.
	 */
	private float bufferHue = -1;
	private Shader hueShader;
	/**
	 * Hue from 0 to 360, then saturation and value from 0 to 1. The markers and touches work on
	 * this array.
	 */
	private final float[] hsv = new float[3];
	/**
	 * Kept apart from hsv, because HSV carries no alpha.
	 */
	private int alpha = 255;
	/**
	 * Starts as opaque white, and the constructor derives hsv from it.
	 */
	private int color = 0xFFFFFFFF;
	// The area the current touch started in: 0 none, 1 square, 2 hue bar, 3 alpha bar.
	private int tracking;
	private OnStateChangeListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		barSize = 24 * density;
		gap = 12 * density;
		// One buffer pixel per dp, so the bitmap is the square's width divided by density.
		buffer.scale = density;
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(2 * density);
		Color.colorToHSV(color, hsv);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Shows the colour and reports it to the listener. fromInput is passed on: true means the
	 * colour came from the hex text, which the listener then leaves alone.
	 */
	public void setColor(int color, boolean fromInput) {
		this.color = color;
		alpha = Color.alpha(color);
		// colorToHSV ignores alpha, which is why alpha is taken separately above.
		Color.colorToHSV(color, hsv);
		// Unlike a touch, setColor notifies the listener even when the colour is unchanged.
		invalidate();
		if (listener != null) {
			listener.onStateChanged(color, fromInput);
		}
	}

	public void setOnColorChangedListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes the full width; the height equals it unless the parent allows less.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the width is unlimited, 240dp is used.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) (240 * density) : MeasureSpec.getSize(widthMeasureSpec);
		// resolveSize returns the width under UNSPECIFIED, the smaller of width and limit under
		// AT_MOST, and the given size under EXACTLY.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The inset keeps the markers, which stick out of the areas, inside the view.
		float inset = 4 * density;
		float left = getPaddingLeft() + inset;
		float top = getPaddingTop() + inset;
		// Example at density 1 in a 300 by 300 view with no padding: 300 - 8 - 12 - 24 gives a
		// square of 256.
		float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom())
				- 2 * inset - gap - barSize;
		squareRect.set(left, top, left + side, top + side);
		// The hue bar matches the square's height, and the alpha bar spans the square and the hue
		// bar.
		hueRect.set(squareRect.right + gap, top, squareRect.right + gap + barSize, squareRect.bottom);
		alphaRect.set(left, squareRect.bottom + gap, hueRect.right, squareRect.bottom + gap + barSize);
		// Hue runs from 360 at the top down to 0 at the bottom.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			// i = 0 gives hue 360 and i = 6 gives 0, both red, so the bar begins and ends in red.
			hues[i] = Color.HSVToColor(new float[]{360f - 60f * i, 1f, 1f});
		}
		// The gradient is vertical in view coordinates, so it is rebuilt whenever hueRect moves.
		hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP);
		// Dropping the bitmap makes drawSquare allocate a new one at the new size.
		buffer.bitmap = null;
	}

	/**
	 * Redraws the cached square for the current hue: saturation grows to the right and value
	 * falls towards the bottom. The two gradients are composed on a software canvas.
	 */
	private void drawSquare() {
		if (buffer.bitmap == null) {
			// At least 1 by 1, so createBitmap never gets a zero size.
			buffer.bitmap = Bitmap.createBitmap(Math.max(1, (int) (squareRect.width() / buffer.scale)),
					Math.max(1, (int) (squareRect.height() / buffer.scale)), Bitmap.Config.ARGB_8888);
			buffer.canvas = new Canvas(buffer.bitmap);
		}
		int w = buffer.bitmap.getWidth();
		int h = buffer.bitmap.getHeight();
		// MULTIPLY with the saturation gradient gives white at the top left, the pure hue at the
		// top right and black along the bottom.
		Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE,
				Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		buffer.canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
		bufferHue = hsv[0];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buffer.bitmap == null || bufferHue != hsv[0]) {
			drawSquare();
		}
		// The small bitmap is scaled up to squareRect, and the filter flag on paint smooths it.
		canvas.drawBitmap(buffer.bitmap, null, squareRect, paint);
		paint.setShader(hueShader);
		canvas.drawRect(hueRect, paint);
		// The alpha bar runs from fully clear to opaque in the current RGB.
		int rgb = color & 0x00FFFFFF;
		paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, rgb, 0xFF000000 | rgb,
				Shader.TileMode.CLAMP));
		canvas.drawRect(alphaRect, paint);
		paint.setShader(null);

		float mark = 2 * density;
		// A black marker on bright colours and a white one on dark colours keep it visible.
		markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(squareRect.left + hsv[1] * squareRect.width(),
				squareRect.top + (1 - hsv[2]) * squareRect.height(), 3 * mark, markPaint);
		markPaint.setColor(Color.GRAY);
		// Example: hue 180 puts the marker halfway down the bar.
		float y = hueRect.top + (1 - hsv[0] / 360f) * hueRect.height();
		canvas.drawRect(hueRect.left - mark, y - mark, hueRect.right + mark, y + mark, markPaint);
		float x = alphaRect.left + alpha / 255f * alphaRect.width();
		canvas.drawRect(x - mark, alphaRect.top - mark, x + mark, alphaRect.bottom + mark, markPaint);
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}

	/**
	 * A touch stays with the area it started in, so dragging past an edge pins the value.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Areas are tested in the order square, hue bar, alpha bar. A touch outside all of
			// them is refused, so other views can take it.
			tracking = squareRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2 : alphaRect.contains(x, y) ? 3 : 0;
			if (tracking == 0) {
				return false;
			}
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (action == MotionEvent.ACTION_CANCEL || tracking == 0) {
			tracking = 0;
			return action == MotionEvent.ACTION_CANCEL;
		}
		if (tracking == 1) {
			hsv[1] = clamp((x - squareRect.left) / squareRect.width());
			// Example: a touch a quarter of the way down the square gives value 0.75.
			hsv[2] = 1 - clamp((y - squareRect.top) / squareRect.height());
		} else if (tracking == 2) {
			hsv[0] = 360f * (1 - clamp((y - hueRect.top) / hueRect.height()));
		} else {
			// Example: the middle of the alpha bar gives round(127.5) = 128.
			alpha = Math.round(255 * clamp((x - alphaRect.left) / alphaRect.width()));
		}
		// The UP event still applies its position before tracking ends.
		if (action == MotionEvent.ACTION_UP) {
			tracking = 0;
		}
		invalidate();
		int newColor = Color.HSVToColor(alpha, hsv);
		// A touch notifies the listener only when the colour actually changes.
		if (newColor != color) {
			color = newColor;
			if (listener != null) {
				listener.onStateChanged(color, false);
			}
		}
		return true;
	}
}
