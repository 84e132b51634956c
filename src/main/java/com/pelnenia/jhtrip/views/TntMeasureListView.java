/*
 * A ListView that measures its height with a near-maximal AT_MOST spec instead of the parent's
 * limit. It therefore takes the combined height of all its items rather than scrolling within a
 * fixed height.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TntMeasureListView extends ListView {
	public TntMeasureListView(Context context) {
		super(context);
	}
	
	public TntMeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TntMeasureListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by 2 so it fits the size bits of a MeasureSpec and leaves the
		// two mode bits free.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec,expandSpec);
	}
}
