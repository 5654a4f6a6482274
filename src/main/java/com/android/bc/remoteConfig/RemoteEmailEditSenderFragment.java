/*
 * Edits the sender part of a device's email settings: nickname, sender address, password and the
 * chosen mail server. onCreateView takes the current device's shared EmailInfo, keeps a clone of
 * it as a baseline and fills the fields from it. The server row opens a sub-page that receives the
 * shared object. When the page shows again with a different server, the fields are emptied. Save
 * checks the address, then setEmailInfo sends a clone carrying the field contents through the
 * device's post queue. It registers a callback that copies that clone back into the shared object
 * on success. Cancel restores only server, port and SSL from the baseline.
 */
package com.android.bc.remoteConfig;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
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
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * Handles clicks from the server row and both navigation bar buttons; the tips link has its own
 * listener.
 */
public class RemoteEmailEditSenderFragment extends BCFragment implements View.OnClickListener {

    /**
     * Shared EmailInfo from the current device's remote manager. Cancel, the server sub-page and
     * successful saves all act on this object.
     */
    private EmailInfo globalEmailInfo;
    private RemoteEditLayout nickNameTv;
    private RemoteEditEmailSenderAddressLayout emailAddressTv;
    private RemoteEditLayout emailPasswordTv;
    private LinearLayout emailTypeLayout;
    private TextView emailTypeTv;
    private BCNavigationBar navigationBar;
    private BaseSaveCallback mSaveCallback;

    /**
     * Clone sent by the latest save; the reused callback copies it into globalEmailInfo.
     */
    private volatile EmailInfo mPendingEmailInfo;

    /**
     * Server seen when the sender fields were last filled or cleared.
     */
    private String lastSMTPServer;

    /**
     * Snapshot taken when the view is created. It is the baseline for rolling back server, port
     * and SSL on cancel.
     */
    private EmailInfo originEmailInfo;

    /**
     * When false, the next initData leaves the fields alone, so text emptied by cleanAllEditText
     * is not refilled with old sender values. initData sets it back to true afterwards.
     */
    private boolean needToGetData = true;

    private TextView mEmailServerTipsTv;

    public static RemoteEmailEditSenderFragment newInstance() {
        return new RemoteEmailEditSenderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_edit_sender_fragment, container, false);
        initView(view);
        initListener();
        // Views must be bound before initData reads them, so initView runs first.
        globalEmailInfo = GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo();
        // The clone must be taken before anything edits the shared object, so that cancel can roll
        // back to the state at entry.
        originEmailInfo = (EmailInfo)globalEmailInfo.clone();
        // Starting from the entry server means coming back with the server unchanged keeps the
        // typed fields.
        lastSMTPServer = originEmailInfo.getSMTPServer();
        setHideKeyboardListener(view);
        initData();
        return view;
    }

    @Override
    protected void onFragmentVisible() {
        // A server different from the last one seen empties the sender fields, once per change.
        if (!globalEmailInfo.getSMTPServer().equals(lastSMTPServer)) {
            cleanAllEditText();
            lastSMTPServer = globalEmailInfo.getSMTPServer();
        }
        super.onFragmentVisible();
    }

    private void initData() {
        String senderAddress = globalEmailInfo.getSenderAddress();
        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        // The sender address row shows only its edit field, not the right-hand label.
        emailAddressTv.getRightTv().setVisibility(View.GONE);

        if(needToGetData) {
            // On battery devices the nickname row is hidden, but its content is still read and
            // sent at save time.
            if (GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice()){
                nickNameTv.setVisibility(View.GONE);
            } else {
                nickNameTv.setData("", globalEmailInfo.getSenderNickname(), Utility.getResString(R.string.email_settings_page_sender_name_placeholder), false, false, 31, 2);
                nickNameTv.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            // The last argument is computed from the field's content before setData fills it, so
            // it uses whatever text the field held at that moment.
            emailAddressTv.setData("", senderAddress, Utility.getResString(R.string.email_settings_page_sender_address_placeholder), false, false, 127 - emailAddressTv.getContent().length());
            emailAddressTv.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            emailPasswordTv.setData("", globalEmailInfo.getPassword(),  Utility.getResString(R.string.email_settings_page_sender_password_placeholder), true, false, 31, 5);
            emailPasswordTv.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Resetting here makes the skip from cleanAllEditText apply to a single call only.
        needToGetData = true;
    }

    private void initListener() {
        emailTypeLayout.setOnClickListener(this);
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);
        mEmailServerTipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
                webViewFragment.setWebViewDisplayZoomControls(false);
                webViewFragment.loadWebViewWithURL("https://docs.example/email/email-helper.html");
                webViewFragment.setWebViewTitle(Utility.getResString(R.string.common_guide));
                webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        backToLastFragment();
                    }
                });
                goToSubFragment(webViewFragment);
            }
        });
    }

    private void initView(View view) {
        emailTypeLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_server_type_layout);
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_edit_sender_navigationbar);
        navigationBar.showEditPageBarMode();
        navigationBar.setTitle(R.string.email_setting_sender_page_title);
        emailTypeTv = (TextView) view.findViewById(R.id.email_server_type_tv);
        nickNameTv = (RemoteEditLayout) view.findViewById(R.id.email_nick_name_tv);
        emailAddressTv = (RemoteEditEmailSenderAddressLayout) view.findViewById(R.id.email_address_tv);
        mEmailServerTipsTv = (TextView)view.findViewById(R.id.email_server_tips_tv);


        // The tips link is hidden only when the push adapter type equals this exact string.
        if(PushManager.getPushAdapter().getType().equals("reo_fcm")){
            mEmailServerTipsTv.setVisibility(View.GONE);
        } else {
            mEmailServerTipsTv.setVisibility(View.VISIBLE);
        }
        emailAddressTv.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dims the save button while the address is empty. onClick also ignores save in
                // that state, so the dimmed button does nothing.
                if (emailAddressTv.getContent().equals("")) {
                    navigationBar.getRightTv().setAlpha(0.5f);
                } else {
                    navigationBar.getRightTv().setAlpha(1f);
                }
            }
        });
        emailPasswordTv = (RemoteEditLayout) view.findViewById(R.id.email_password_tv);
        emailPasswordTv.getRightEt().setTypeface(Typeface.DEFAULT);
        emailPasswordTv.getRightEt().setTransformationMethod(new PasswordTransformationMethod());
        emailPasswordTv.setBottomLayoutBackground(Utility.getResColor(R.color.gray_bg));
    }

    @Override
    public void onClick(View v) {
        if (v == emailTypeLayout) {
            // Passes the shared object itself, so changes made on the server page are visible here
            // through globalEmailInfo.
            RemoteEmailServerFragment emailServerFragment = RemoteEmailServerFragment.newInstance(globalEmailInfo, 1);
            goToSubFragment(emailServerFragment);
        }

        if (v == navigationBar.getLeftTv()) {
            // Cancel resets only server, port and SSL. Nickname, address and password never reach
            // the shared object unless a save succeeds, so they need no rollback.
            globalEmailInfo.setSMTPServer(originEmailInfo.getSMTPServer());
            globalEmailInfo.setSMTPPort(originEmailInfo.getSMTPPort());
            globalEmailInfo.setIsEnableSSl(originEmailInfo.getIsEnableSSl());
            onBackPressed();
        } else if (v == navigationBar.getRightTv()) {
            // An empty address does nothing. A malformed one shows an error and focuses the field.
            // A valid one starts the progress spinner and sends, exiting after success.
            if (!emailAddressTv.getContent().equals("")) {
                if(!Utility.isEmailAddress(emailAddressTv.getContent())) {
                    emailAddressTv.showError(R.string.common_mailbox_error_format);
                    emailAddressTv.getRightEt().requestFocus();
                } else {
                    navigationBar.showProgress();
                    setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true);
                }
            }
        }
    }

    /**
     * Copies six fields from the saved clone into the shared object. Receivers, attachment type
     * and interval are left as they are; they were sent unchanged from the shared object anyway.
     */
    private void saveInfo(EmailInfo emailInfo) {
        globalEmailInfo.setSenderNickname(emailInfo.getSenderNickname());
        globalEmailInfo.setSenderAddress(emailInfo.getSenderAddress());
        globalEmailInfo.setPassword(emailInfo.getPassword());
        globalEmailInfo.setSMTPServer(emailInfo.getSMTPServer());
        globalEmailInfo.setIsEnableSSl(emailInfo.getIsEnableSSl());
        globalEmailInfo.setSMTPPort(emailInfo.getSMTPPort());
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Empties the three text fields and shows the current server. The false flag stops the next
     * initData from refilling them.
     */
    public void cleanAllEditText() {
        nickNameTv.getRightEt().setText("");
        emailAddressTv.getRightEt().setText("");
        emailPasswordTv.getRightEt().setText("");
        // The server label is not an editable field, so it is refreshed instead of cleared.
        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        needToGetData = false;
    }

    /**
     *
     * @param cmd the command whose result callback is awaited
     * @param isExitAfterSuccess is the page exit when set email info success
     */
    public void setEmailInfo(final BC_CMD_E cmd, final boolean isExitAfterSuccess) {
        // The precondition checks run on the calling thread. Each failure path only shows the
        // failure UI, which posts itself to the UI thread, and sends nothing.
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            showSetFailUi();
            return;
        }

        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showSetFailUi();
            return;
        }

        if (globalEmailInfo == null) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editData is null");
            showSetFailUi();
            return;
        }

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    showSetFailUi();
                    return;
                }
                // Editing a clone keeps the shared object unchanged until the device confirms. A
                // failed or timed-out save therefore leaves no partial state in it.
                final EmailInfo editEmailInfo = (EmailInfo)globalEmailInfo.clone();
                if (editEmailInfo == null) {
                    showSetFailUi();
                    return;
                }
                int port;
                try {
                    // The port is stored as text. A non-numeric value such as an empty string
                    // fails here before anything is sent.
                    port = Integer.parseInt(editEmailInfo.getSMTPPort());
                } catch (Exception e) {
                    e.printStackTrace();
                    showSetFailUi();
                    return;
                }

                editEmailInfo.setSenderNickname(nickNameTv.getContent());
                editEmailInfo.setSenderAddress(emailAddressTv.getContent());
                editEmailInfo.setPassword(emailPasswordTv.getContent());
                int result = mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(), port,
                        editEmailInfo.getSenderAddress(), editEmailInfo.getPassword(), editEmailInfo.getRecAdd1(), editEmailInfo.getRecAdd2(),
                        editEmailInfo.getRecAdd3(), editEmailInfo.getAttachType(), editEmailInfo.getInterval(), false, editEmailInfo.getPictureAttachType(), editEmailInfo.getSenderNickname());

                // A result that counts as failed with no callback coming ends the save now.
                // Otherwise the outcome arrives later through the callback registered below.
                if (BC_RSP_CODE.isFailedNoCallback(result)) {
                    showSetFailUi();
                    return;
                }

                // Created once and reused across saves. The exit flag and the pending clone are
                // refreshed per call, and the same instance is removed in onFragmentInVisible.
                if (mSaveCallback == null) {
                    mSaveCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object sender, int msgId) {
                            Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                            // Applies the most recent pending clone rather than one captured by
                            // this callback, because the instance is reused.
                            saveInfo(mPendingEmailInfo);

                            // The exit flag comes from the latest setEmailInfo call, stored on the
                            // callback by setIsExitAfterSuccess.
                            if (isExitAfterSaveSuccess()) {
                                onBackPressed();
                            }
                        }

                        @Override
                        public void failCallback(Object sender, int errorId) {
                            Log.d(getClass().toString(), "(failCallback) --- setEmailInfo");
                            showSetFailUi();
                        }

                        @Override
                        public void timeoutCallback(Object sender, int msgId) {
                            Log.d(getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                            showSetFailUi();
                        }
                    };
                }

                // The pending clone and exit flag are set before the callback is registered, so a
                // reply always finds the values of the latest save. A second save overwrites both.
                mPendingEmailInfo = editEmailInfo;
                mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSaveCallback);
            }
        });
    }

    /**
     * Stops the spinner and shows a generic failure toast. It runs on the UI thread because
     * callers include the posted runnable and device callbacks.
     */
    private void showSetFailUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationBar.stopProgress();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });

    }

    /**
     * Asks the device to open, then reports true only if its state right after the call is
     * OPEN_SUCCEED. A null device gives false without any call.
     */
    private boolean checkDeviceOpen(Device device) {
        boolean openStatus = false;
        if (device != null) {
            device.openDevice();
            BC_DEVICE_STATE_E status = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == status) {
                openStatus = true;
            }
        }
        return openStatus;
    }
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        hideSoftInputSync();
        // Unregisters the save callback when the page hides, so a late reply does not act on this
        // page. If no save has reached registration, mSaveCallback is still null here.
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }

    /**
     * Returns whether the text is a valid address. The warning area shows only for non-empty
     * invalid text, while the warning message is set for any invalid text, including empty.
     */
    private boolean checkEmailAddress(BCClearEditView editText, LinearLayout warnBackground, TextView warnText) {
        boolean validator = Utility.isEmailAddress(editText.getText().toString());
        if(!validator && editText.getText().toString().length() != 0) {
            warnBackground.setVisibility(View.VISIBLE);
        } else {
            warnBackground.setVisibility(View.INVISIBLE);
        }
        if (!validator) {
            warnText.setText(R.string.common_mailbox_error_format);
        }
        return validator;
    }
    /**
     * Shows a length warning only when the text exceeds 127 characters. For example, 128
     * characters shows the message formatted with 127, while 127 or fewer hides the warning area
     * entirely.
     */
    private void checkEmailLength(BCClearEditView editText, LinearLayout warnBackground, TextView warnText) {
        boolean validator;
        int maxValue = 127;
        validator = editText.getText().toString().length() > maxValue;
        if(validator) {
            warnBackground.setVisibility(View.VISIBLE);
            warnText.setText(String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), maxValue));
        } else {
            warnBackground.setVisibility(View.GONE);
        }
    }
}
