/*
 * Builds a title bar by inflating layout_sub_navigator into this FrameLayout and filling its title
 * TextView from the sub_title attribute. setTitle replaces the title at runtime. As in the sibling
 * views, only the constructors with an AttributeSet call init and assign mTvTitle.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;

public class LYXSubNavigator extends FrameLayout{

    private TextView mTvTitle;

    public LYXSubNavigator(@NonNull Context context) {
        super(context);
    }

    public LYXSubNavigator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public LYXSubNavigator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public LYXSubNavigator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        View rootView=LayoutInflater.from(context).inflate(R.layout.layout_sub_navigator,null);
        mTvTitle=(TextView)rootView.findViewById(R.id.tv_sub_title);

        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.LYXSubNavigator);
        String title= ta.getString(R.styleable.LYXSubNavigator_sub_title);
        // A missing or empty sub_title clears the title to blank instead of keeping any text set
        // in the layout file.
        if(TextUtils.isEmpty(title)){
            mTvTitle.setText(null);
        }else{
            mTvTitle.setText(title);
        }


        addView(rootView);
        ta.recycle();;
    }

    /**
     * Null is accepted and shows an empty title.
     */
    public void setTitle(String text){
        mTvTitle.setText(text);
    }
}
