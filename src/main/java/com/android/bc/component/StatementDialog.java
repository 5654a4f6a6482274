/*
 * Shows a full-screen, title-less consent dialog with a statement text that links to the privacy
 * policy and, when configured, the terms of use, a tick toggle for the user experience program,
 * and an agree button. onCreate sets the layout and window; onStart then looks up the views, wires
 * the clicks and builds both linked texts. Agreeing stores the choices and a static flag, then
 * dismisses, which fires a one-shot static listener installed by show(); the cancel icon exits the
 * application.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;

public class StatementDialog extends Dialog implements View.OnClickListener {

    /**
     * View fields stay null until onStart has run, since they are looked up there rather than in
     * the constructor.
     */
    private View      mVHolder;
    private ImageView mImCancel;
    private TextView  mTvStatement;
    private ImageView mImAgree;
    private TextView  mTvImprove;
    private BCLoadButton mBtn;

    public StatementDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, otherwise Android throws when the
        // feature is requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statement_dialog);
        // A transparent background plus match-parent size lets the layout's own backdrop cover the
        // whole screen instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVHolder = findViewById(R.id.v_holder);
        mVHolder.setOnClickListener(this);
        mImCancel = (ImageView) findViewById(R.id.im_cancel);
        mImCancel.setOnClickListener(this);
        mTvStatement = (TextView) findViewById(R.id.tv_statement);
        mImAgree = (ImageView) findViewById(R.id.im_agree);
        mImAgree.setOnClickListener(this);
        // onStart runs on each show, so the tick is cleared every time the dialog becomes visible.
        mImAgree.setSelected(false);
        mTvImprove = (TextView) findViewById(R.id.tv_improve);
        mBtn = (BCLoadButton) findViewById(R.id.btn);
        mBtn.setTextSizePx(Utility.getResDimention(R.dimen.dp_23));
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox choice goes to the application and is stored as the improvement key.
                GlobalApplication.getInstance().setAgreenImprove(mImAgree.isSelected());
                // The statement key is always stored as true, while the improvement key follows
                // the tick; both go to the application context's shared file.
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", mImAgree.isSelected());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_STATEMENT", true);
                BaseActivity.sAgreed = true;
                // Dismissing here triggers the listener set in show(), which notifies the global
                // listener once.
                dismiss();
            }
        });
        mBtn.setText(R.string.common_agree_and_continue);

        initStatementTv();
        initImproveTv();
    }

    private void initImproveTv() {
        // The label is formatted into the description and found again with indexOf, so the
        // description must contain it; with description "Help us improve via User Experience
        // Program." and label "User Experience Program", the span covers 20 to 43.
        String improve_link = Utility.getResString(R.string.common_privacy_user_experience);
        String improve_link_description = String.format(Utility.getResString(R.string.common_privacy_user_experience_description), improve_link);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(improve_link_description);
        //用户体验改进
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseActivity baseActivity = getBaseActivity();
                if (baseActivity != null) {
                    // Opens the web view only when an activity is found.
                    baseActivity.gotoWebViewActivity(Utility.getResString(R.string.reolink_sidebar_page_user_experience_link), improve_link);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links use the selected-preview colour without an underline.
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(false);
            }
        }, improve_link_description.indexOf(improve_link), improve_link_description.indexOf(improve_link) + improve_link.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvImprove.setText(stringBuilder);
        mTvImprove.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A dialog's context is usually a ContextThemeWrapper around the activity, so one wrapper
     * level is removed before casting; any other context is cast directly.
     */
    private BaseActivity getBaseActivity() {
        Context context = getContext();
        if (context instanceof ContextThemeWrapper) {
            return (BaseActivity) ((ContextThemeWrapper) context).getBaseContext();
        } else {
            return (BaseActivity) context;
        }
    }

    private void initStatementTv() {
        // Three cases: no policy URL leaves the statement text as the layout sets it, a policy URL
        // without a terms URL links only the privacy label, and both URLs link privacy and terms.
        if (TextUtils.isEmpty(ProductRelatedInfo.POLICY_URL) || TextUtils.isEmpty(ProductRelatedInfo.TERMS_URL)) {
            if (TextUtils.isEmpty(ProductRelatedInfo.POLICY_URL)) {
                //do nothing
                return;
            } else {
                String privacy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
                String agree = Utility.getResString(R.string.common_agree_and_continue);
                String no_terms_description = String.format(Utility.getResString(R.string.common_privacy_description_no_terms), privacy, agree);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(no_terms_description);

                //隐私协议
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        BaseActivity baseActivity = getBaseActivity();
                        if (baseActivity != null) {
                            baseActivity.gotoWebViewActivity(ProductRelatedInfo.POLICY_URL, Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                        }
                    }
                }, no_terms_description.indexOf(privacy), no_terms_description.indexOf(privacy) + privacy.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTvStatement.setText(stringBuilder);
                mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            String privacy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
            String agree = Utility.getResString(R.string.common_agree_and_continue);
            // This template takes the terms, privacy and agree labels in that order; each link's
            // range is the first place its label appears in the formatted text.
            String description = String.format(Utility.getResString(R.string.common_privacy_description), terms, privacy, agree);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(description);

            //隐私协议
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity baseActivity = getBaseActivity();
                    if (baseActivity != null) {
                        baseActivity.gotoWebViewActivity(ProductRelatedInfo.POLICY_URL, Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, description.indexOf(privacy), description.indexOf(privacy) + privacy.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

            //使用条款
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity baseActivity = getBaseActivity();
                    if (baseActivity != null) {
                        baseActivity.gotoWebViewActivity(ProductRelatedInfo.TERMS_URL, Utility.getResString(R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, description.indexOf(terms), description.indexOf(terms) + terms.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

            mTvStatement.setText(stringBuilder);
            mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks on the holder view match no case, so tapping the backdrop is consumed without
        // closing the dialog.
        switch (v.getId()) {
            case R.id.im_cancel:
                // Declining ends the whole application rather than just closing the dialog.
                GlobalApplication.getInstance().exit();
                break;
            case R.id.im_agree:
                // Flips the tick and swaps its image so the icon matches the selected state that
                // the agree button reads.
                mImAgree.setSelected(!mImAgree.isSelected());
                mImAgree.setImageResource(mImAgree.isSelected() ? R.drawable.app_clicked : R.drawable.agree_uncheck);
                break;
        }
    }

    /**
     * Static, so one listener is shared by all instances; it runs at most once per set, since the
     * dismiss handler clears it after calling.
     */
    private static View.OnClickListener sGlobalListener;

    public static void setGlobalDismissListener(View.OnClickListener listener) {
        sGlobalListener = listener;
    }

    /**
     * Returning true for every key-up consumes it, so Dialog's own key-up handling, which closes
     * on back, never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        return true;
    }

    @Override
    public void show() {
        // Replaced on each show; it calls the global listener with a null view.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sGlobalListener != null) {
                    sGlobalListener.onClick(null);
                    sGlobalListener = null;
                }
            }
        });
        super.show();
    }
}
