/*
 * Provides a password row of fixed height whose right icon toggles between masked and plain text.
 * The field starts masked once the views are inflated, and mIsPasswordVisible holds the current
 * state so that each tap flips it.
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

public class EditLocalPasswordItem extends RelativeLayout {

    private BCClearEditView mEditText;
    private ImageView mRightButton;
    private boolean mIsPasswordVisible;

    public EditLocalPasswordItem(Context context) {
        super(context);
        findViews(context);
        setListener();
    }

    public EditLocalPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }

    public EditLocalPasswordItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener(){
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The next state comes from the stored flag and not from the icon, so
                // setPasswordVisible keeps the two in step.
                setPasswordVisible(!mIsPasswordVisible);
            }
        });
    }

    public void findViews(Context context){
        RelativeLayout myView = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.edit_local_password_layout,null,
                false);
        LayoutParams myLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,
                (int)Utility.getResDimention(R.dimen.local_password_edit_item_height));
        this.addView(myView,myLayoutParams);

        mRightButton=(ImageView)myView.findViewById(R.id.right_image);
        mEditText=(BCClearEditView)myView.findViewById(R.id.center_edit);
        // The row starts masked with the icon unselected, so the first tap reveals the text.
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean isVisible){
        // A selected icon means the text is shown in plain form; a null transformation removes the
        // masking.
        mRightButton.setSelected(isVisible);
        if(isVisible) {
            mEditText.setTransformationMethod(null);
        }else{

            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // update the position
        mEditText.setSelection(mEditText.getText().length());
        // The flag is written last, and the click listener reads it to choose the next state.
        mIsPasswordVisible=isVisible;
    }

    public BCClearEditView getEditText() {
        return mEditText;
    }
}
