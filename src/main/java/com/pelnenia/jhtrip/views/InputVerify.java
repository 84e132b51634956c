/*
 * Builds a verification-code field by inflating input_verify, which holds an EditText and a
 * clickable TextView used as a button. The left icon and label are styled from the InputCommon
 * attributes. Button taps go to a listener set by setOnBtnVerifyClickListener. countDown disables
 * the button and rewrites its text once a second until the counter reaches zero, then re-enables
 * it and restores the default text. The counter in mVerifyCountDown and the context in mContext
 * are shared by init, countDown and the posted Runnable.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;

public class InputVerify extends FrameLayout{

    private EditText mInputVerify;
    private TextView mBtnVerify;
    private OnBtnVerifyClickListener mOnBtnVerifyClickListener;
    /**
     * Seconds left in the current countdown. The Runnable posted by countDown decrements it and
     * reads it.
     */
    private int mVerifyCountDown;
    /**
     * Kept so the delayed Runnable can format the countdown string long after init has returned.
     */
    private Context mContext;

    public InputVerify(Context context) {
        super(context);
    }

    public InputVerify(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public InputVerify(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        mContext=context;
        View rootView= LayoutInflater.from(context).inflate(R.layout.input_verify,null);
        mInputVerify=(EditText)rootView.findViewById(R.id.input_verify);
        mBtnVerify=(TextView) rootView.findViewById(R.id.tv_verify);
        TntIconText iconLeft= (TntIconText) rootView.findViewById(R.id.icon_left);
        TextView labelLeft=(TextView)rootView.findViewById(R.id.label_left);
        // Reads the InputCommon styleable, so it takes the same icon and label attributes
        // as InputCommon.
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.InputCommon);
        //start iconLeft
        String iconText= ta.getString(R.styleable.InputCommon_icon_text);
        if(TextUtils.isEmpty(iconText)){
            iconLeft.setVisibility(GONE);
        }else {
            iconLeft.setVisibility(VISIBLE);
            iconLeft.setIconText(iconText);
        }
        //start labelLeft
        String labelText=ta.getString(R.styleable.InputCommon_label_text);
        if(TextUtils.isEmpty(labelText)){
            labelLeft.setVisibility(GONE);
        }else{
            labelLeft.setVisibility(VISIBLE);
            labelLeft.setText(labelText);
        }

        mBtnVerify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that happen before a listener is set are dropped.
                if(mOnBtnVerifyClickListener!=null){
                    mOnBtnVerifyClickListener.onBtnVerifyClick(view);
                }
            }
        });

        this.addView(rootView);
        ta.recycle();
    }

    public interface OnBtnVerifyClickListener{
        void onBtnVerifyClick(View view);
    }

    public String getVerifyText(){
        return mInputVerify.getText().toString();
    }

    public void setOnBtnVerifyClickListener(OnBtnVerifyClickListener listener){
        mOnBtnVerifyClickListener=listener;
    }

    /**
     * Trace for second=3: the text shows 3 at once, 2 after one second and 1 after two seconds.
     * After three seconds the counter reaches 0, the button is re-enabled and shows
     * input_verify_text again.
     */
    public void countDown(int second){
        mBtnVerify.setEnabled(false);
        mVerifyCountDown=second;
        // The Runnable runs on the UI thread through the button's handler. It re-posts itself
        // every second while the counter is nonzero.
        mBtnVerify.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVerifyCountDown--;
                if(mVerifyCountDown==0){
                    mBtnVerify.setEnabled(true);
                    mBtnVerify.setText(R.string.input_verify_text);
                }else{
                    mBtnVerify.setText(mContext.getString(R.string.input_verify_count_down,mVerifyCountDown));
                    mBtnVerify.postDelayed(this,1000);
                }
            }
        },1000);
        // Shows the starting value right away, because the first tick only arrives one second
        // later.
        mBtnVerify.setText(mContext.getString(R.string.input_verify_count_down,mVerifyCountDown));
    }
}
