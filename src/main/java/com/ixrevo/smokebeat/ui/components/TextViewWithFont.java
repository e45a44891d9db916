/*
 * A text view that replaces its typeface with the museo300-regular.otf font from the app assets.
 * Each constructor first forwards to the platform view and then loads the font. In the layout
 * editor preview, where isInEditMode is true, the font is not loaded and the default typeface
 * stays.
 */
package com.ixrevo.smokebeat.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Apply only for TextView, using font museo300-regular.
 */
public class TextViewWithFont extends AppCompatTextView {

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public TextViewWithFont(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "museo300-regular.otf");
        setTypeface(tf);
    }
}
