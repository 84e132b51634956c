/*
 * Extends Fresco's SimpleDraweeView to size itself from one exact dimension and a height-to-width
 * ratio. The ratio comes from the RatioDraweeView ratio attribute or from setRatio. onMeasure
 * works out the missing side from the exact one and throws when neither case applies. Layouts
 * using this view must therefore fix exactly one of width or height and give a nonzero ratio.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelnenia.jhtrip.R;

public class TntRatioDraweeView extends SimpleDraweeView{

    /**
     * Height divided by width; the default 0 means no ratio is set.
     */
    private float ratio;

    public TntRatioDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TntRatioDraweeView(Context context) {
        super(context);
    }

    public TntRatioDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatio(context,attrs);
    }

    public TntRatioDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRatio(context, attrs);
    }

    public TntRatioDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRatio(context, attrs);
    }

    private void initRatio(Context context,AttributeSet attrs){
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.RatioDraweeView);
        // Defaults to 0 when the attribute is absent, which makes onMeasure throw unless setRatio
        // supplies a value first.
        ratio=ta.getFloat(R.styleable.RatioDraweeView_ratio,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        boolean expectWidth=widthMode==MeasureSpec.EXACTLY;
        boolean expectHeight=heightMode==MeasureSpec.EXACTLY;
        // Exact width: height = width * ratio, rounded to nearest. Example: 301 * 0.5 + 0.5 = 151.
        if(expectWidth && !expectHeight && ratio!=0){
            heightMeasureSpec=MeasureSpec.makeMeasureSpec((int)(widthSize*ratio+0.5f),MeasureSpec.EXACTLY);
        }else if(expectHeight && !expectWidth && ratio!=0){
            widthMeasureSpec=MeasureSpec.makeMeasureSpec((int)(heightSize/ratio+0.5f),MeasureSpec.EXACTLY);
        }else {
            throw new RuntimeException("无法设定宽高比");
        }

        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    /**
     * Takes effect on the next measure pass; this call does not request a new layout itself.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
