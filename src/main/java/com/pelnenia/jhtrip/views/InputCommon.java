/*
 * Builds a form field by inflating the input_common layout into this FrameLayout. Its left icon,
 * left label, hint and keyboard type come from the InputCommon XML attributes, and the typed text
 * is read and written through getInputText and setInputText. Only the two constructors that take
 * an AttributeSet run init, and init is where mInput is assigned, so the text accessors depend on
 * that path having run.
 */
package com.pelnenia.jhtrip.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenia.jhtrip.R;

public class InputCommon extends FrameLayout{

    private EditText mInput;

    public InputCommon(Context context) {
        super(context);
    }

    public InputCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public InputCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        // Inflated without a parent, so the layout file's root layout attributes are not applied.
        // addView later gives the root this FrameLayout's default layout params.
        View rootView= LayoutInflater.from(context).inflate(R.layout.input_common,null);
        mInput=(EditText)rootView.findViewById(R.id.input);
        TntIconText iconLeft= (TntIconText) rootView.findViewById(R.id.icon_left);
        TextView labelLeft=(TextView)rootView.findViewById(R.id.label_left);
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.InputCommon);
        //start iconLeft
        String iconText= ta.getString(R.styleable.InputCommon_icon_text);
        // A missing or empty icon_text hides the icon with GONE, so it takes no space in the row.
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
        //get hint
        String hint = ta.getString(R.styleable.InputCommon_hint_text);
        mInput.setHint(hint);
        //get inputType
        String inputType = ta.getString(R.styleable.InputCommon_input_type);
        // Matching ignores case, so "Password" also gives a masked text field. Any unlisted value
        // keeps the input type from the layout file.
        if(!TextUtils.isEmpty(inputType)){
            if(inputType.equalsIgnoreCase("phone")){
                mInput.setInputType(InputType.TYPE_CLASS_PHONE);
            }else if(inputType.equalsIgnoreCase("number")){
                mInput.setInputType(InputType.TYPE_CLASS_PHONE);
            }else if(inputType.equalsIgnoreCase("password")){
                mInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        this.addView(rootView);
        // Recycled only after every attribute read, since a recycled TypedArray must not be read
        // again.
        ta.recycle();
    }

    public String getInputText(){
        // Builds a String from the current Editable contents. It returns an empty string when
        // nothing has been typed.
        return mInput.getText().toString();
    }

    public void setInputText(String text){
        mInput.setText(text);
    }
}
