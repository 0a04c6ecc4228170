/*
 * Holds a bitmap, a canvas and a scale factor together as public, mutable fields.
 */
package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ColorPickerBuffer {

	public Bitmap bitmap;
	public float scale;

	public Canvas canvas;
}
