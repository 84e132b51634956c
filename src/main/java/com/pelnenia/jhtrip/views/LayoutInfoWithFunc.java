/*
 * Builds an info row with an action by inflating layout_info_with_func and reading the icon, label
 * and info_func text from the LayoutInfo styleable. The func text and the indicator icon both pass
 * taps to the OnBtnFucClickListener, but only while mFuncEnable is true. disableFunc clears that
 * flag and hides the func text and divider. Nothing in the class sets the flag back, so after that
 * neither view ever calls the listener.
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

public class LayoutInfoWithFunc extends FrameLayout {

    private TextView mTvInfo;
    private TextView mTvFunc;
    private TextView mDivide;
    private TextView mIconFunc;
    private OnBtnFucClickListener mOnBtnFuncClickListener;

    /**
     * Starts true and gates both click handlers; disableFunc is the only place that changes it.
     */
    private boolean mFuncEnable=true;

    public LayoutInfoWithFunc(@NonNull Context context) {
        super(context);
    }

    public LayoutInfoWithFunc(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public LayoutInfoWithFunc(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public LayoutInfoWithFunc(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        View rootView= LayoutInflater.from(context).inflate(R.layout.layout_info_with_func,null);
        mTvInfo=(TextView)rootView.findViewById(R.id.tv_info);
        mTvFunc=(TextView)rootView.findViewById(R.id.tv_func);
        // The icon_indicator view is treated as a plain TextView here, and only its click listener
        // is used.
        mIconFunc=(TextView)rootView.findViewById(R.id.icon_indicator);
        mDivide=(TextView)rootView.findViewById(R.id.divide);
        TntIconText iconLeft= (TntIconText) rootView.findViewById(R.id.icon_left);
        TextView labelLeft=(TextView)rootView.findViewById(R.id.label_left);

        // Shares the LayoutInfo styleable, reading icon, func text and label.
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

        // info_func supplies the action's label; an empty value hides the action text with GONE.
        String funcText= ta.getString(R.styleable.LayoutInfo_info_func);
        if(TextUtils.isEmpty(funcText)){
            mTvFunc.setVisibility(GONE);
        }else{
            mTvFunc.setVisibility(VISIBLE);
            mTvFunc.setText(funcText);
        }

        mTvFunc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions are checked on every tap, so a listener set after disableFunc is
                // still never called.
                if(mOnBtnFuncClickListener!=null && mFuncEnable){
                    mOnBtnFuncClickListener.onBtnFuncClick(view);
                }
            }
        });

       mIconFunc.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
               if(mOnBtnFuncClickListener!=null&& mFuncEnable){
                   mOnBtnFuncClickListener.onBtnFuncClick(view);
               }
           }
       });

        this.addView(rootView);
        ta.recycle();
    }

    public void setInfoText(String text){
        mTvInfo.setText(text);
    }

    public void setOnBtnFuncClickListener(OnBtnFucClickListener listener){
        mOnBtnFuncClickListener=listener;
    }

    public interface OnBtnFucClickListener{
        void onBtnFuncClick(View view);
    }

    /**
     * INVISIBLE keeps the views' space, so the rest of the row does not shift when the action is
     * removed.
     */
    public void disableFunc(){
        mFuncEnable=false;
        mDivide.setVisibility(INVISIBLE);
        mTvFunc.setVisibility(INVISIBLE);
        mDivide.setVisibility(INVISIBLE);
    }
}
