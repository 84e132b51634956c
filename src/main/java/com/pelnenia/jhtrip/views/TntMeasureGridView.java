/*
 * A GridView that replaces the height limit it is given with an AT_MOST height close to the
 * largest a MeasureSpec can hold. It therefore grows to the full height of all its rows instead of
 * scrolling inside a bounded height.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TntMeasureGridView extends GridView {
	public TntMeasureGridView(Context context) {
		super(context);
	}
	
	public TntMeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TntMeasureGridView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the size inside the 30 bits a MeasureSpec leaves for size, because
		// the top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
