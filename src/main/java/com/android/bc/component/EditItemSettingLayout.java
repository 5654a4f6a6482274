/*
 * Builds a one-row text entry from an inflated layout: a left icon whose selected state follows
 * the field's focus, a clearable edit field, and a right icon that works as a show/hide toggle in
 * password mode. Callers switch modes with setIsPasswordType and reach the child views through the
 * getters.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class EditItemSettingLayout extends RelativeLayout{

    private RelativeLayout mEditItemBaseLayout;
    private LayoutInflater mLayoutInflater;
    private BCClearEditView mEditText;
    private ImageView mLeftButton;
    private ImageView mRightButton;

    private boolean mIsPasswordType;


    public EditItemSettingLayout(Context context) {
        super(context);
        // findViews must run before setListener, because setListener uses mEditText, which
        // findViews assigns.
        findViews(context);
        setListener();
    }

    public EditItemSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }

    public EditItemSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener(){
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The left icon is selected while the field has focus and is cleared when focus
                // leaves.
                mLeftButton.setSelected(hasFocus);
            }
        });
    }

    public void findViews(Context context){
        mLayoutInflater=LayoutInflater.from(getContext());
        // With a null root and attachToRoot false, the layout's own root params are dropped, so
        // the addView call below supplies full-width, wrap-height params.
        RelativeLayout myView=(RelativeLayout)mLayoutInflater.inflate(R.layout.edit_item_setting_layout,null,
                false);
        mEditItemBaseLayout = (RelativeLayout) myView.findViewById(R.id.edit_item_setting_base_layout);
        LayoutParams myLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin= (int)Utility.dip2px(30);
        // Only the left and right sides get the margin that Utility.dip2px gives for 30; top and
        // bottom stay 0.
        myLayoutParams.setMargins(margin, 0, margin, 0);
        this.addView(myView,myLayoutParams);

        mLeftButton=(ImageView)myView.findViewById(R.id.left_image);
        mRightButton=(ImageView)myView.findViewById(R.id.right_image);
        mEditText=(BCClearEditView)myView.findViewById(R.id.center_edit);
    }

    /**
     * Password mode shows the eye icon and starts the text masked. Plain mode sets the icon to
     * GONE, so it takes no space, and leaves the text unmasked.
     */
    public void setIsPasswordType(boolean isPasswordType){
        mIsPasswordType=isPasswordType;
        if(isPasswordType){
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setImageResource(R.drawable.edittext_password_selector);
            mRightButton.setSelected(true);
            setPasswordExplicit(false);
            // Setting a click listener makes the icon clickable again, so a disableExplicit call
            // made before this one has no lasting effect.
            mRightButton.setOnClickListener(new PasswordEyeClickClass());
        }else{
            mRightButton.setVisibility(View.GONE);
            setPasswordExplicit(true);
        }
    }

    /**
     * This only blocks taps on the eye icon and leaves the current masked or shown state as it is.
     */
    public void disableExplicit(){
        mRightButton.setClickable(false);
    }
    public void enableExplicit(){
        mRightButton.setClickable(true);
    }

    public class PasswordEyeClickClass implements OnClickListener{
        @Override
        public void onClick(View v) {
            // A selected icon means the text is shown, so a tap masks it, and a tap on an
            // unselected icon shows it.
            if(mRightButton.isSelected()){
                setPasswordExplicit(false);
            }else{
                setPasswordExplicit(true);
            }
        }
    }

    /**
     * The icon's selected state mirrors visibility: it is selected while the text is shown and
     * unselected while it is masked.
     */
    private void setPasswordExplicit(boolean isExplicit){
        if(isExplicit) {
            mEditText.setTransformationMethod(null);
            mRightButton.setSelected(true);
        }else{
            mRightButton.setSelected(false);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // update the position
        mEditText.setSelection(mEditText.getText().length());
    }

    public void editTextRequestFocus() {
        mEditText.setSelection(mEditText.getText().length());
        // Both focusable flags are set first, because requestFocus has no effect on a view that
        // cannot take focus.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    public ImageView getLeftButton() {
        return mLeftButton;
    }

    public ImageView getRightButton() {
        return mRightButton;
    }

    public BCClearEditView getEditText() {
        return mEditText;
    }
}
