/*
 * Lists colors from a string-array resource as checkable rows, each showing a hex string beside a
 * painted swatch. The constructor parses each entry's leading hex field into a foreground color
 * and, in two-color mode, a background color. It also formats the hex label and finds the row
 * matching selectedHex. getView then draws the swatch from those arrays into a bitmap for each
 * row. The keepAlpha and showBothColors flags set how the alpha is handled and which format the
 * label uses.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

class ColorListAdapter extends BaseAdapter {
    private int[] backColors;
    private Context context;
    private int[] foreColors;
    private String[] hexStrings;
    private LayoutInflater inflater;
    private String[] labels;
    /**
     * Stays -1 when no entry matches selectedHex, which gives the dialog no checked row; if
     * several entries match, the last one wins.
     */
    private int selectedIndex = -1;
    private boolean showBothColors;

    public ColorListAdapter(Context context, int arrayResId, boolean showBothColors, boolean keepAlpha, String selectedHex) {
        this.context = context;
        this.showBothColors = showBothColors;
        this.inflater = LayoutInflater.from(context);
        this.labels = context.getResources().getStringArray(arrayResId);
        this.foreColors = new int[this.labels.length];
        if (showBothColors) {
            this.backColors = new int[this.labels.length];
        }
        this.hexStrings = new String[this.labels.length];
        for (int i2 = 0; i2 < this.hexStrings.length; i2++) {
            // Only the part before the first '|' is parsed. It is parsed as a long, so 8-digit
            // values such as "ff336699" do not overflow, and the cast then keeps the low 32 bits.
            this.foreColors[i2] = (int) Long.parseLong(this.labels[i2].split("\\|")[0], 16);
            int colorValue;
            if (this.showBothColors) {
                // Two-color mode: the foreground is made opaque through a MainActivityV2 helper,
                // the background is derived from it, and the compared value combines the helper's
                // transparent alpha with the foreground's RGB bits.
                this.foreColors[i2] = MainActivityV2.toOpaqueHsvColor(this.foreColors[i2]);
                this.backColors[i2] = MainActivityV2.blendColors(this.foreColors[i2], MainActivityV2.getTransparentColor(this.foreColors[i2]));
                colorValue = MainActivityV2.getTransparentColor(this.foreColors[i2]) | (this.foreColors[i2] & 0xffffff);
            } else if (keepAlpha) {
                // Masking with -1 keeps all 32 bits, so the alpha in the resource takes part in
                // the match and the label.
                colorValue = this.foreColors[i2] & -1;
            } else {
                int[] colors = this.foreColors;
                // No-alpha mode, for example "12345678": colorValue becomes 0x345678 and the
                // stored swatch color becomes 0xff345678.
                colorValue = colors[i2] & 0xffffff;
                colors[i2] = -16777216 | colorValue;
            }
            // selectedHex is parsed on every iteration and must be valid hex. In no-alpha mode it
            // only matches when it carries no alpha digits, for example "345678".
            if (colorValue == ((int) Long.parseLong(selectedHex, 16))) {
                this.selectedIndex = i2;
            }
            if (this.showBothColors || keepAlpha) {
                // Eight digits are used wherever the alpha is kept, and six digits otherwise, so
                // labels follow the same form as the compared value.
                this.hexStrings[i2] = String.format("#%08x", new Object[]{Integer.valueOf(colorValue)});
            } else {
                this.hexStrings[i2] = String.format("#%06x", new Object[]{Integer.valueOf(colorValue)});
            }
        }
    }

    private int toPixels(int i) {
        return MainActivityV2.dpToPx(this.context, i);
    }

    @Override
    public int getCount() {
        return this.hexStrings.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public String[] getLabels() {
        return this.labels;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ColorItemHolder colorItemHolder;
        int pixels;
        int i2;
        if (view == null) {
            view = this.inflater.inflate(R.layout.color_pref_item1, viewGroup, false);
            colorItemHolder = new ColorItemHolder();
            colorItemHolder.checkedText = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(colorItemHolder);
        } else {
            colorItemHolder = (ColorItemHolder) view.getTag();
        }
        colorItemHolder.checkedText.setText(this.hexStrings[i]);
        colorItemHolder.checkedText.setChecked(i == this.selectedIndex);
        // The swatch bitmap is 85×25 dp; the last 10 dp are never painted and stay transparent.
        Bitmap createBitmap = Bitmap.createBitmap(toPixels(85), toPixels(25), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        // Two-color rows paint the background over 0–70 dp and a 5 dp foreground strip at 70–75
        // dp; single-color rows paint the foreground over 0–75 dp.
        if (this.showBothColors) {
            paint.setColor(this.backColors[i]);
            canvas.drawRect(new Rect(0, 0, toPixels(70), toPixels(25)), paint);
            paint.setColor(this.foreColors[i]);
            pixels = toPixels(70);
            i2 = 75;
        } else {
            paint.setColor(this.foreColors[i]);
            pixels = 0;
            i2 = 75;
        }
        canvas.drawRect(new Rect(pixels, 0, toPixels(i2), toPixels(25)), paint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.context.getResources(), createBitmap);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // swatch would have zero size.
        bitmapDrawable.setBounds(0, 0, toPixels(85), toPixels(25));
        colorItemHolder.checkedText.setCompoundDrawables(bitmapDrawable, null, null, null);
        return view;
    }
}
