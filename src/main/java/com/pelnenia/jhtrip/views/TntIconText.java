/*
 * Builds a TextView that draws its text with the iconfont/iconfont.ttf asset font, so strings
 * given to setIconText render as icon glyphs. The other views use it for their left and indicator
 * icons, and every constructor applies the font.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TntIconText extends AppCompatTextView{
    public TntIconText(Context context) {
        super(context);
        initIconFont();
    }

    public TntIconText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initIconFont();
    }

    public TntIconText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIconFont();
    }

    private void initIconFont(){
        Typeface iconfont = Typeface.createFromAsset(getContext().getAssets(), "iconfont/iconfont.ttf");
        setTypeface(iconfont);
    }

    /**
     * Same as setText, and it replaces any previous glyph.
     */
    public void setIconText(String iconText){
        setText(iconText);
    }
}
