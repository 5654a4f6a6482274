/*
 * Builds a compound text-entry field: an EditText inflated with a left icon, a password-visibility
 * toggle, a clear button, an error line and a bottom rule. Construction reads XML attributes into
 * the light, password and delete flags, colours the parts from the light flag, then picks which
 * right-side buttons show. setRightButtonType and setPasswordVisible share one piece of state: the
 * password icon's selected flag records whether the text is shown plainly, and the toggle's click
 * listener flips it. The flag setters only store values that construction reads, so later visual
 * changes go through setRightButtonType, setLeftImage and the hint and error methods.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class CommonEditText extends FrameLayout {
    private EditText mEdt;
    private ImageView mImLeft;
    private ImageView mImPassword;
    private ImageView mImDelete;
    private TextView mErrorHint;
    /**
     * True picks white text with the light grey hint and line; false uses the gray text colour for
     * text, hint, line and error.
     */
    private boolean mIsLight;

    private boolean mEnablePassword;
    private boolean mEnableDelete;
    public static final int TYPE_PASSWORD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_PASSWORD_DELETE = 2;
    /**
     * Both colours are resolved through Utility when the class is initialised and are shared by
     * every instance.
     */
    public static final int COLOR_LIGHT = Utility.getResColor(R.color.shape_line_e1);
    public static final int COLOR_DARK = Utility.getResColor(R.color.gray_text);

    private View mBottomLine;

    public CommonEditText(@NonNull Context context) {
        // No attributes are given here, so initView uses its defaults.
        super(context);
        initView(context, null);
    }

    public CommonEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommonEditText(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        String hint = null;
        // -1 means no icon was given, so the layout's own left image is kept.
        int iconId = -1;
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CommonEditText);
            // Attributes are read by position in the CommonEditText styleable: 0 light (default
            // true), 1 password, 2 delete, 3 left icon, 4 hint.
            mIsLight = typedArray.getBoolean(0, true);
            mEnablePassword = typedArray.getBoolean(1, false);
            mEnableDelete = typedArray.getBoolean(2, false);
            hint = typedArray.getString(4);
            iconId = typedArray.getResourceId(3, -1);
            // The TypedArray must be recycled once its values have been copied out.
            typedArray.recycle();
        }
        // inflate attaches the layout to this FrameLayout, so the lookups below search the new
        // children.
        View view = inflate(context, R.layout.common_edittext_layout, this);
        mImLeft = view.findViewById(R.id.im_left);
        if (iconId != -1) {
            mImLeft.setImageResource(iconId);
        }
        mImPassword = view.findViewById(R.id.im_password);
        mImDelete = view.findViewById(R.id.im_delete);
        mEdt = view.findViewById(R.id.edt_common);
        mErrorHint = view.findViewById(R.id.tv_register_password_hint);
        if (!TextUtils.isEmpty(hint)) {
            mEdt.setHint(hint);
        }
        mBottomLine = view.findViewById(R.id.edt_bottom_line);
        // default type
        setRightButtonType(TYPE_DELETE);
        initViewData();
        // Example: password and delete both set gives TYPE_PASSWORD_DELETE, with masked text and
        // both icons; neither set ends as TYPE_DELETE with plain text.
        if (mEnableDelete && mEnablePassword) {
            setRightButtonType(TYPE_PASSWORD_DELETE);
        } else if (mEnablePassword) {
            setRightButtonType(TYPE_PASSWORD);
        } else {
            setRightButtonType(TYPE_DELETE);
        }
        // Listeners are attached last, once every view has been found.
        initListener();
    }

    /**
     * Replaces any filters already on the EditText with a single length cap; for example, 20 stops
     * input at 20 characters.
     */
    public void setMaxText(int maxText) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxText);
        mEdt.setFilters(filterArray);
    }

    /**
     * Applies the light or dark scheme; it runs only from initView, so calling setIsLight later
     * does not repaint.
     */
    private void initViewData() {
        if (mIsLight) {
            mEdt.setTextColor(Color.WHITE);
            mErrorHint.setTextColor(Color.WHITE);
            mEdt.setHintTextColor(COLOR_LIGHT);
            mBottomLine.setBackgroundColor(COLOR_LIGHT);
            mImDelete.setImageResource(R.drawable.edt_delete);
            mImPassword.setImageResource(R.drawable.edittext_password_selector);
        } else {
            mEdt.setTextColor(COLOR_DARK);
            mErrorHint.setTextColor(COLOR_DARK);
            mEdt.setHintTextColor(COLOR_DARK);
            mBottomLine.setBackgroundColor(COLOR_DARK);
            mImDelete.setImageResource(R.drawable.edit_delete_d);
            mImPassword.setImageResource(R.drawable.edittext_password_selector_d);
        }
    }

    public void setErrorHint(String str) {
        mErrorHint.setVisibility(VISIBLE);
        mErrorHint.setText(str);
    }

    public void setErrorHint(int stringId) {
        mErrorHint.setVisibility(VISIBLE);
        mErrorHint.setText(stringId);
    }

    public void HideErrorHint() {
        mErrorHint.setVisibility(GONE);
    }

    private void initListener() {
        mImPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state means "shown plainly", so negating it switches between masked
                // and plain text, and focus returns to the field for typing.
                setPasswordVisible(!mImPassword.isSelected());
                mEdt.requestFocus();
            }
        });
        mImDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text but keeps focus in the field.
                mEdt.setText("");
                mEdt.requestFocus();
            }
        });
    }

    /**
     * Only stored; the buttons follow this flag during construction alone, so call
     * setRightButtonType to change them afterwards.
     */
    public void setEnablePassword(boolean enable) {
        mEnablePassword = enable;
    }

    public void setEnableDelete(boolean enable) {
        mEnableDelete = enable;
    }

    public void setIsLight(boolean isLight) {
        mIsLight = isLight;
    }

    public void setLeftImage(int resId) {
        mImLeft.setImageResource(resId);
    }

    public void hideLeftImage() {
        mImLeft.setVisibility(View.GONE);
    }

    public CharSequence getText() {
        return mEdt.getText();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mEdt.setOnFocusChangeListener(l);
    }

    /**
     * @param type TYPE_PASSWORD, TYPE_DELETE, TYPE_PASSWORD_DELETE
     */
    public void setRightButtonType(int type) {
        // Unknown values fall to default and change nothing; TYPE_DELETE also turns masking off,
        // so a field with only a clear button shows plain text.
        switch (type) {
            case TYPE_PASSWORD:
                mImDelete.setVisibility(View.GONE);
                mImPassword.setVisibility(View.VISIBLE);
                setPasswordVisible(false);
                break;
            case TYPE_DELETE:
                mImDelete.setVisibility(View.VISIBLE);
                mImPassword.setVisibility(View.GONE);
                setPasswordVisible(true);
                break;
            case TYPE_PASSWORD_DELETE:
                mImDelete.setVisibility(View.VISIBLE);
                mImPassword.setVisibility(View.VISIBLE);
                setPasswordVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * @param explicit True 明文显示； False 密码模式
     */
    public void setPasswordVisible(boolean explicit) {
        // The icon's selected state mirrors the mode, and the click toggle reads it back.
        mImPassword.setSelected(explicit);
        if (explicit) {
            mEdt.setTransformationMethod(null);
        } else {
            mEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end after the transformation changes, so typing continues after
        // the existing characters.
        mEdt.setSelection(mEdt.getText().length());
    }

    public void setText(String account) {
        mEdt.setText(account);
    }

    public void setHint(String hint) {
        // Guards against use before initView assigns the field.
        if (mEdt != null) {
            mEdt.setHint(hint);
        }
    }

    public void setHint(int id) {
        if (mEdt != null) {
            mEdt.setHint(id);
        }
    }
}
