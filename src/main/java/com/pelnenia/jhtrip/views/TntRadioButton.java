/*
 * Adds no behaviour to AppCompatRadioButton; its three constructors only pass through, so it works
 * from code or XML, with or without a default style.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * Radio button of the main tab bar.
 */
public class TntRadioButton extends AppCompatRadioButton {

    public TntRadioButton(Context context) {
        super(context);
    }

    public TntRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TntRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
