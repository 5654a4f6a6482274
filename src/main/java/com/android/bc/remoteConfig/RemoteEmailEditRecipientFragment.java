/*
 * Edits the three recipient addresses of the current device's email settings. Each time the page
 * becomes visible, initData loads the device's EmailInfo and fills three edit fields, which must
 * already exist from onCreateView. Focus delegates and text watchers show a tip offering the
 * sender address for an empty focused field, switch the save button and flag text over 127
 * characters. Save checks each non-empty field, then setEmailInfo posts the device call with a
 * cloned EmailInfo and registers a callback with UIHandler. On success the callback copies the
 * recipients into the shared EmailInfo and leaves the page; every failure stops the progress and
 * shows a toast.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * Implements OnClickListener so one onClick serves both navigation bar buttons and the three tip
 * rows.
 */
public class RemoteEmailEditRecipientFragment extends BCFragment implements View.OnClickListener {

    private BCNavigationBar navigationBar;
    private LinearLayout firstTips;
    private LinearLayout secondTips;
    private LinearLayout thirdTips;
    private LinearLayout firstWarn;
    private LinearLayout secondWarn;
    private LinearLayout thirdWarn;
    private TextView firstWarnTv;
    private TextView secondWarnTv;
    private TextView thirdWarnTv;
    private BCClearEditView firstEditText;
    private BCClearEditView secondEditText;
    private BCClearEditView thirdEditText;
    /**
     * Holds the sender address exactly as getSenderAddress returns it, refreshed in initData; the
     * tips insert this value and compare fields against it.
     */
    private String emailSenderAddressWithSuffix;
    /**
     * Loaded in initData; saveInfo writes the recipients into it only after the device confirms a
     * save, so until then it keeps the last stored values.
     */
    private EmailInfo emailInfo;
    /**
     * Created on the first save that reaches the device and reused for later saves;
     * onFragmentInVisible unregisters it from UIHandler.
     */
    private BaseSaveCallback mSaveCallback;

    public static RemoteEmailEditRecipientFragment newInstance() {
        return new RemoteEmailEditRecipientFragment();
    }

    @Override
    protected void onFragmentVisible() {
        // Reloading on every visible event resets the fields to the stored recipients, dropping
        // any edits that were not saved.
        super.onFragmentVisible();
        initData();
    }

    private void initData() {
        // Unlike setEmailInfo, this reads the current device without a null check.
        emailInfo = GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo();
        emailSenderAddressWithSuffix = getSenderEmailAddressWithSuffix();


        // Each setText fires the TextWatchers added in initListener, which recompute the tips, the
        // save button and the length warnings.
        firstEditText.setText(emailInfo.getRecAdd1());
        secondEditText.setText(emailInfo.getRecAdd2());
        thirdEditText.setText(emailInfo.getRecAdd3());

        // 如果原来的数据为空，保存按钮不可用
        if (firstEditText.getText().toString().equals("") &&
                secondEditText.getText().toString().equals("") &&
                thirdEditText.getText().toString().equals("")) {
            //无数据
            navigationBar.getRightTv().setAlpha(0.5f);
            navigationBar.getRightTv().setEnabled(false);
        } else {
            //有数据
            navigationBar.getRightTv().setAlpha(1.0f);
            navigationBar.getRightTv().setEnabled(true);
        }
        setSaveButtonEnable(firstEditText.getText().toString().length() != 0 ||
                secondEditText.getText().toString().length() != 0 ||
                thirdEditText.getText().toString().length() != 0);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment returns it to the framework.
        View view = inflater.inflate(R.layout.remote_config_email_edit_recipient_fragment, container, false);
        initView(view);
        initListener();
        setHideKeyboardListener(view);
        return view;
    }

    private void initView(View view) {
        // Views are looked up before initListener runs, because the listeners refer to every one
        // of these fields.
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_edit_recipient_navigationbar);
        navigationBar.showEditPageBarMode();
        navigationBar.setTitle(R.string.email_settings_page_recipient_label);

        firstTips = (LinearLayout) view.findViewById(R.id.first_item_tips);
        secondTips = (LinearLayout) view.findViewById(R.id.second_item_tips);
        thirdTips = (LinearLayout) view.findViewById(R.id.third_item_tips);
        firstWarn = (LinearLayout) view.findViewById(R.id.first_item_warn);
        secondWarn = (LinearLayout) view.findViewById(R.id.second_item_warn);
        thirdWarn = (LinearLayout) view.findViewById(R.id.third_item_warn);
        firstWarnTv = (TextView) view.findViewById(R.id.first_warning_textview);
        secondWarnTv = (TextView) view.findViewById(R.id.second_warning_textview);
        thirdWarnTv = (TextView) view.findViewById(R.id.third_warning_textview);
        firstEditText = (BCClearEditView) view.findViewById(R.id.first_item_editText);
        secondEditText = (BCClearEditView) view.findViewById(R.id.second_item_editText);
        // The six tip and warning rows below start GONE; listeners and save reveal them later.
        thirdEditText = (BCClearEditView) view.findViewById(R.id.third_item_editText);

        //first tips
        firstTips.setVisibility(View.GONE);
        //second tips
        secondTips.setVisibility(View.GONE);
        //third tips
        thirdTips.setVisibility(View.GONE);
        //first warn
        firstWarn.setVisibility(View.GONE);
        //second warn
        secondWarn.setVisibility(View.GONE);
        //third warn
        thirdWarn.setVisibility(View.GONE);
    }

    /**
     * Returns Utility.isEmailAddress for the field text. The warning row becomes VISIBLE only for
     * non-empty invalid text and INVISIBLE otherwise, so it keeps its space. An empty field hides
     * the warning but still returns whatever isEmailAddress("") gives; onClick ignores that result
     * for empty fields.
     */
    private boolean checkEmailAddress(BCClearEditView editText, LinearLayout warn, TextView warnTextView) {
        boolean isEmailAddress = Utility.isEmailAddress(editText.getText().toString());
        if (!isEmailAddress && editText.getText().toString().length() != 0) {
            warn.setVisibility(View.VISIBLE);
        } else {
            warn.setVisibility(View.INVISIBLE);
        }
        //set warn message content
        if (!isEmailAddress) {
            // Runs whenever the text is invalid, even when the row stays hidden, and replaces any
            // length message already in the row.
            warnTextView.setText(R.string.common_mailbox_error_format);
        }
        return isEmailAddress;
    }

    /**
     * Uses a fixed limit of 127 characters: 127 characters hide the row (GONE), 128 show it with
     * the limit formatted into the message. The save check in onClick uses
     * emailInfo.getEmailAddressMaxLength instead.
     */
    private void checkEmailLength(BCClearEditView editText, LinearLayout warn, TextView warnTextView){
        boolean isOverMaxNumber = editText.getText().toString().length() > 127 ? true : false;
        if (isOverMaxNumber) {
            warn.setVisibility(View.VISIBLE);
            int maxNumber = 127;
            warnTextView.setText(String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), maxNumber));
        } else {
            warn.setVisibility(View.GONE);
        }
    }

    /**
     * The three fields get identical focus and text handlers that differ only in which field, tip
     * and warning row they touch.
     */
    private void initListener() {
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);

        firstEditText.setOnFocusChangeDelegate(new BCClearEditView.OnFocusChange() {
            @Override
            public void onFocus() {
                // The tip is shown only when a sender address exists, no field already holds it,
                // and this field is empty; so at most one field can be filled from the tip.
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)) {
                    if (firstEditText.getText().toString().length() == 0) {
                        firstTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNotFocus() {
                // Losing focus always hides this field's tip, whatever the text.
                firstTips.setVisibility(View.GONE);
            }
        });
        firstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Reuses the focus condition and adds hasFocus, so typing hides the tip and clearing
            // the field while it is focused shows it again.
            @Override
            public void afterTextChanged(Editable editable) {
                //first tips
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)
                        && firstEditText.getText().toString().length() == 0 && firstEditText.hasFocus()) {
                    firstTips.setVisibility(View.VISIBLE);
                } else {
                    firstTips.setVisibility(View.GONE);
                }
                setSaveButtonEnable(firstEditText.getText().toString().length() != 0 ||
                        secondEditText.getText().toString().length() != 0 ||
                        thirdEditText.getText().toString().length() != 0);
                // Hides the warning row for text of 127 characters or fewer, which also removes a
                // format warning left by a failed save.
                checkEmailLength(firstEditText, firstWarn, firstWarnTv);
            }
        });

        secondEditText.setOnFocusChangeDelegate(new BCClearEditView.OnFocusChange() {
            @Override
            public void onFocus() {
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)) {
                    if (secondEditText.getText().toString().length() == 0) {
                        secondTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNotFocus() {
                secondTips.setVisibility(View.GONE);
            }
        });
        secondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //second tips
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)
                        && secondEditText.getText().toString().length() == 0 && secondEditText.hasFocus()) {
                    secondTips.setVisibility(View.VISIBLE);
                } else {
                    secondTips.setVisibility(View.GONE);
                }
                setSaveButtonEnable(firstEditText.getText().toString().length() != 0 ||
                        secondEditText.getText().toString().length() != 0 ||
                        thirdEditText.getText().toString().length() != 0);
                // Same order as the first field: tip first, then the save button, then the length
                // warning.
                checkEmailLength(secondEditText, secondWarn, secondWarnTv);
            }
        });

        thirdEditText.setOnFocusChangeDelegate(new BCClearEditView.OnFocusChange() {
            @Override
            public void onFocus() {
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)) {
                    if (thirdEditText.getText().toString().length() == 0) {
                        thirdTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNotFocus() {
                thirdTips.setVisibility(View.GONE);
            }
        });
        thirdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //third tips
                if (!emailInfo.getSenderAddress().equals("") && !firstEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !secondEditText.getText().toString().equals(emailSenderAddressWithSuffix) && !thirdEditText.getText().toString().equals(emailSenderAddressWithSuffix)
                        && thirdEditText.getText().toString().length() == 0 && thirdEditText.hasFocus()) {
                    thirdTips.setVisibility(View.VISIBLE);
                } else {
                    thirdTips.setVisibility(View.GONE);
                }
                setSaveButtonEnable(firstEditText.getText().toString().length() != 0 ||
                        secondEditText.getText().toString().length() != 0 ||
                        thirdEditText.getText().toString().length() != 0);
                // The third field follows the same steps against its own tip and warning row.
                checkEmailLength(thirdEditText, thirdWarn, thirdWarnTv);
            }
        });
        // Tapping a tip fills its field with the sender address, handled in onClick.
        firstTips.setOnClickListener(this);
        secondTips.setOnClickListener(this);
        thirdTips.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view identity; only one branch matches a given view.
        if (view == navigationBar.getLeftTv()) {
            onBackPressed();
        } else if (view == navigationBar.getRightTv()) {
            // 判断邮箱格式是否正确
            boolean isFirstTextTrue = checkEmailAddress(firstEditText, firstWarn, firstWarnTv);
            boolean isSecondTextTrue = checkEmailAddress(secondEditText, secondWarn, secondWarnTv);
            boolean isThirdTextTrue = checkEmailAddress(thirdEditText, thirdWarn, thirdWarnTv);
            // The save-time limit comes from emailInfo rather than the fixed 127 used while
            // typing.
            boolean isFirstTextOverMaxNumber = firstEditText.getText().toString().length() > emailInfo.getEmailAddressMaxLength() ? true : false;
            boolean isSecondTextOverMaxNumber = secondEditText.getText().toString().length() > emailInfo.getEmailAddressMaxLength() ? true : false;
            boolean isThirdTextOverMaxNumber = thirdEditText.getText().toString().length() > emailInfo.getEmailAddressMaxLength() ? true : false;
            if (!isFirstTextTrue || isFirstTextOverMaxNumber) {
                if (firstEditText.getText().toString().length() != 0) {
                    firstEditText.requestFocus();
                    return;
                }
            }
            if (!isSecondTextTrue || isSecondTextOverMaxNumber) {
                if (secondEditText.getText().toString().length() != 0) {
                    secondEditText.requestFocus();
                    return;
                }
            }
            if (!isThirdTextTrue || isThirdTextOverMaxNumber) {
                if (thirdEditText.getText().toString().length() != 0) {
                    thirdEditText.requestFocus();
                    return;
                }
            }
            // Passing true asks the callback to leave the page after a successful save.
            setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true);
        }
        if (view == firstTips) {
            // setText fires the watcher; since a field now equals the sender address, every tip
            // condition fails and the tip hides.
            firstEditText.setText(emailSenderAddressWithSuffix);
        }
        if (view == secondTips) {
            secondEditText.setText(emailSenderAddressWithSuffix);
        }
        if (view == thirdTips) {
            thirdEditText.setText(emailSenderAddressWithSuffix);
        }
    }

    /**
     * get sender String
     * @return the sender's email address
     */
    private String getSenderEmailAddressWithSuffix() {
        // Returns the stored sender address unchanged; nothing is appended.
        return emailInfo.getSenderAddress();
    }

    private boolean isInfoEqual() {
        // True only when all three fields match the stored recipients exactly, including empty
        // strings.
        boolean isRecipient1Equal = emailInfo.getRecAdd1().equals(firstEditText.getText().toString());
        boolean isRecipient2Equal = emailInfo.getRecAdd2().equals(secondEditText.getText().toString());
        boolean isRecipient3Equal = emailInfo.getRecAdd3().equals(thirdEditText.getText().toString());
        return isRecipient1Equal && isRecipient2Equal && isRecipient3Equal;
    }

    private void saveInfo() {
        // Writes into the shared emailInfo; this runs from the success callback, so a failed or
        // timed-out save leaves the stored values untouched.
        emailInfo.setRecAdd1(firstEditText.getText().toString());
        emailInfo.setRecAdd2(secondEditText.getText().toString());
        emailInfo.setRecAdd3(thirdEditText.getText().toString());
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment first, then lets the base class report whether the
        // press was handled.
        backToLastFragment();
        return super.onBackPressed();
    }

    public void setEmailInfo(BC_CMD_E bcCmdE, final boolean isExitAfterSuccess) {
        // Progress starts before the checks, so every early exit must go through setInfoFailed to
        // stop it.
        navigationBar.showProgress();
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            setInfoFailed();
            return;
        }
        // A device without admin permission fails at once, without posting any work.
        if (!mSelGlobalDevice.getHasAdminPermission()){
            setInfoFailed();
            return;
        }
        // The device call and callback registration run inside this posted runnable; each failure
        // in it reports through setInfoFailed.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                final int returnResult;

                // Opens the device if needed; if it does not reach the open-succeeded state, the
                // save is abandoned.
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    setInfoFailed();
                    return;
                }
                // init a new instance while saving change
                EmailInfo editEmailInfo = (EmailInfo) emailInfo.clone();
                editEmailInfo.setRecAdd1(firstEditText.getText().toString());
                editEmailInfo.setRecAdd2(secondEditText.getText().toString());
                editEmailInfo.setRecAdd3(thirdEditText.getText().toString());

                // init the string for next
                String SMTPServer = editEmailInfo.getSMTPServer();
                String SenderAddress = editEmailInfo.getSenderAddress();
                String Password = editEmailInfo.getPassword();
                String Recipient1 = editEmailInfo.getRecAdd1();
                String Recipient2 = editEmailInfo.getRecAdd2();
                String Recipient3 = editEmailInfo.getRecAdd3();
                int mAttachPicture = editEmailInfo.getAttachType();
                int mInterval = editEmailInfo.getInterval();
                // The HTML flag is always sent as false, whatever the stored configuration holds.
                boolean mIsNeedHtml = false;
                int mPictureAttachType = editEmailInfo.getPictureAttachType();

                boolean isEnableSSL = false;
                int SMTPPort;

                // The port is kept as a string; a non-numeric value such as "" throws
                // NumberFormatException and aborts the save.
                try {
                    isEnableSSL = editEmailInfo.getIsEnableSSl();
                    SMTPPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                } catch (Exception e) {
                    e.printStackTrace();
                    setInfoFailed();
                    return;
                }
                // Returns an immediate code only; the real outcome arrives later through the
                // callback registered for bcCmdE.
                int returnRes = mSelGlobalDevice.remoteSetEmailCfgJni(isEnableSSL,
                        SMTPServer,
                        SMTPPort,
                        SenderAddress,
                        Password,
                        Recipient1,
                        Recipient2,
                        Recipient3,
                        mAttachPicture,
                        mInterval,
                        mIsNeedHtml,
                        mPictureAttachType,
                        editEmailInfo.getSenderNickname()
                );

                returnResult = returnRes;

                // A code that means failure with no callback to follow is reported right away.
                if (BC_RSP_CODE.isFailedNoCallback(returnResult)) {
                    setInfoFailed();
                } else {
                    if (null == mSaveCallback) {
                        mSaveCallback = new BaseSaveCallback() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Success saves the recipients locally and leaves the page.
                                Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                                saveInfo();
                                onBackPressed();
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "(failCallback) --- setEmailInfo");
                                setInfoFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                                setInfoFailed();
                            }
                        };
                    }
                    // The exit flag is handed to the reused callback on every save, so each save
                    // carries its own value.
                    mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                    // Registration happens only after the SDK call returns a code that expects a
                    // callback.
                    UIHandler.getInstance().addCallback(bcCmdE,
                            mSelGlobalDevice, mSaveCallback);
                }
            }
        });
    }

    private void setInfoFailed() {
        // Called from the posted runnable and from callbacks, so UI changes are moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // 返回错误
               navigationBar.stopProgress();
               BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }


    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unregistering here keeps a late device reply from acting on a page that is no longer
        // shown.
        hideSoftInputSync();
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }

    private boolean checkDeviceOpen(Device mSelGlobalDevice) {
        // A null device, or one whose state is not open-succeeded after openDevice, returns false.
        boolean opend = false;
        if (null != mSelGlobalDevice) {
            mSelGlobalDevice.openDevice();
            if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                opend = true;
            }
        }
        return opend;
    }

    /**
     * A disabled save button is also dimmed to half alpha; enabled restores full alpha.
     */
    private void setSaveButtonEnable(boolean b) {
        if (b){
            navigationBar.getRightTv().setAlpha(1.0f);
            navigationBar.getRightTv().setEnabled(true);
        } else {
            navigationBar.getRightTv().setAlpha(0.5f);
            navigationBar.getRightTv().setEnabled(false);
        }
    }

}
