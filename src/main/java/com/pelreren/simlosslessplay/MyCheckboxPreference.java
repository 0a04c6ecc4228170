/*
 * Lets a checkbox preference's title wrap onto several lines: after the normal binding,
 * single-line mode is switched off on the standard title view, and the null check covers layouts
 * that lack that view.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCheckboxPreference extends CheckBoxPreference {

    public MyCheckboxPreference(Context context) {
        this(context, null);
    }
    public MyCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        if (textView != null) {
            textView.setSingleLine(false);
        }
    }
}
