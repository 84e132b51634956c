/*
 * Builds a button that draws its text with the icon font at iconfont/iconfont.ttf in the app's
 * assets. Characters passed to setIconText therefore render as that font's glyphs, and every
 * constructor applies the font.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TntIconButton extends AppCompatButton{
    public TntIconButton(Context context) {
        super(context);
        initIconFont();
    }

    public TntIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIconFont();
    }

    public TntIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIconFont();
    }

    private void initIconFont(){
        // The typeface is loaded from assets again each time one of these buttons is constructed.
        Typeface iconfont = Typeface.createFromAsset(getContext().getAssets(), "iconfont/iconfont.ttf");
        setTypeface(iconfont);
    }

    public void setIconText(String iconText){
        setText(iconText);
    }

}
