/*
 * Builds a labeled info row by inflating layout_info, which holds a left icon, a left label, a
 * value text and a right indicator icon, all configured from the LayoutInfo attributes. Taps on
 * the value text and on the indicator both go to the one OnInfoClickListener, which receives
 * whichever view was tapped. setInfoText replaces the value after inflation.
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

public class LayoutInfo extends FrameLayout {

    private TextView mTvInfo;


    /**
     * Null until setOnInfoClickListener is called. Both click handlers read this field at tap
     * time, so a listener set later still takes effect.
     */
    private OnInfoClickListener mOnInfoClickListener;

    public LayoutInfo(@NonNull Context context) {
        super(context);
    }

    public LayoutInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public LayoutInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public LayoutInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        View rootView= LayoutInflater.from(context).inflate(R.layout.layout_info,null);
        mTvInfo=(TextView)rootView.findViewById(R.id.tv_info);
        TntIconText iconLeft= (TntIconText) rootView.findViewById(R.id.icon_left);
        TextView labelLeft=(TextView)rootView.findViewById(R.id.label_left);
        TntIconText iconIndicator=(TntIconText)rootView.findViewById(R.id.icon_indicator);

        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.LayoutInfo);
        //start iconLeft
        String iconText= ta.getString(R.styleable.LayoutInfo_icon_text);
        if(TextUtils.isEmpty(iconText)){
            iconLeft.setVisibility(GONE);
        }else {
            iconLeft.setVisibility(VISIBLE);
            iconLeft.setIconText(iconText);
        }
        //start labelLeft
        String labelText=ta.getString(R.styleable.LayoutInfo_label_text);
        if(TextUtils.isEmpty(labelText)){
            labelLeft.setVisibility(GONE);
        }else{
            labelLeft.setVisibility(VISIBLE);
            labelLeft.setText(labelText);
        }

        //mTvInfo text
        String infoText=ta.getString(R.styleable.LayoutInfo_value_text);
        // An empty value_text leaves whatever text the layout file gives tv_info.
        if(!TextUtils.isEmpty(infoText)){
            mTvInfo.setText(infoText);
        }

        // hide_indicator hides the indicator when true; it defaults to visible.
        boolean isIndicatorGone=ta.getBoolean(R.styleable.LayoutInfo_hide_indicator,false);
        if(isIndicatorGone){
            iconIndicator.setVisibility(GONE);
        }else {
            iconIndicator.setVisibility(VISIBLE);
        }

        // Each handler checks for null on its own, so a tap with no listener does nothing.
        mTvInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnInfoClickListener!=null){
                    mOnInfoClickListener.onInfoClick(view);
                }
            }
        });

        // This listener is registered even when hide_indicator has made the icon GONE, but a gone
        // view receives no taps.
        iconIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnInfoClickListener!=null){
                    mOnInfoClickListener.onInfoClick(view);
                }
            }
        });

        this.addView(rootView);
        ta.recycle();
    }

    /**
     * Overwrites any value_text given in XML; null shows an empty value.
     */
    public void setInfoText(String text){
        mTvInfo.setText(text);
    }

    public void setOnInfoClickListener(OnInfoClickListener listener){
        mOnInfoClickListener=listener;
    }

    public interface OnInfoClickListener{
        void onInfoClick(View view);
    }
}
