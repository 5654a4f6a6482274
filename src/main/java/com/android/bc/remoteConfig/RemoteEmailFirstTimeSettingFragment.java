/*
 * newInstance clones the given EmailInfo into mEmailInfo, and every edit on this page works on
 * that clone: the server, attachment and interval rows open sub-pages that are handed mEmailInfo
 * itself, and onFragmentVisible rereads their values into the rows. save checks the two addresses
 * and admin rights, writes the text fields into mEmailInfo, clones it into mSentInfo and posts one
 * set-email command with mSaveCallback. On success mSentInfo is copied into the device's EmailInfo
 * and the parent RemoteEmailFragment is asked to switch alerts on; a failure or timeout only stops
 * the progress and shows a toast, leaving the page open.
 */
package com.android.bc.remoteConfig;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * First e-mail setup, opened when alerts are switched on with no sender and no recipient: sender
 * (server, name, address, password), one recipient, attachment and, where the device supports it,
 * the interval. Everything is edited on a copy and written in one request; after the device
 * confirms, the copy goes into the device's EmailInfo and the e-mail page below turns alerts on.
 * Leaving without saving switches that page back off.
 */
public class RemoteEmailFirstTimeSettingFragment extends BCFragment implements View.OnClickListener {

    private static final String TAG = "RemoteEmailFirstTime";
    /**
     * Length passed to the sender address and recipient rows.
     */
    private static final int MAX_ADDRESS_LENGTH = 127;

    private EmailInfo mEmailInfo;
    private boolean mIsShowEmailInterval;

    private BCNavigationBar mNavigationBar;
    private View mServerLayout;
    private TextView mServerTv;
    private RemoteEditLayout mNickNameEdit;
    private RemoteEditEmailSenderAddressLayout mSenderAddressEdit;
    private RemoteEditLayout mPasswordEdit;
    private RemoteEmailRecipientInputLayout mRecipientEdit;
    private View mAttachmentLayout;
    private TextView mAttachmentTv;
    private View mIntervalLayout;
    private TextView mIntervalTv;

    /**
     * What was sent; it becomes the device's config once confirmed.
     */
    private EmailInfo mSentInfo;

    private final ICallbackDelegate mSaveCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            Log.d(TAG, "(successCallback) --- email config saved");
            mNavigationBar.stopProgress();
            // Copied field by field into the device's existing EmailInfo, so every holder of that
            // object sees the saved values; mSentInfo, not mEmailInfo, is used so edits made while
            // waiting are not taken.
            copyInto(mSentInfo, getGlobalSelDevice().getDeviceRemoteManager().getEmailInfo());
            // With a sender and a recipient in place, the page below now writes the alert switch
            // itself.
            RemoteEmailFragment parent = findEmailFragment();
            if (parent != null) {
                parent.onSwitchButtonOpen();
            }
            // The page closes only after the device confirms.
            backToLastFragment();
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            // Fail and timeout are handled alike: progress stops, a toast shows and the page stays
            // open so the user can try again.
            onSaveFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onSaveFailed();
        }
    };

    public static RemoteEmailFirstTimeSettingFragment newInstance(EmailInfo emailInfo, boolean isShowEmailInterval) {
        RemoteEmailFirstTimeSettingFragment fragment = new RemoteEmailFirstTimeSettingFragment();
        // The clone keeps setters on this page and its sub-pages off the caller's object until a
        // save succeeds.
        fragment.mEmailInfo = (EmailInfo) emailInfo.clone();
        fragment.mIsShowEmailInterval = isShowEmailInterval;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_first_time_setting_fragment, container, false);
        initView(view);
        setHideKeyboardListener(view);
        return view;
    }

    private void initView(View view) {
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.email_first_time_navigationbar);
        mNavigationBar.showEditPageBarMode();
        mNavigationBar.setTitle(R.string.email_settings_page_title);
        // Both bar buttons go through onClick: left acts as back, right saves.
        mNavigationBar.getLeftTv().setOnClickListener(this);
        mNavigationBar.getRightTv().setOnClickListener(this);

        mServerLayout = view.findViewById(R.id.email_first_time_server_layout);
        mServerTv = (TextView) view.findViewById(R.id.email_first_time_server_tv);
        mServerLayout.setOnClickListener(this);

        mNickNameEdit = (RemoteEditLayout) view.findViewById(R.id.email_first_time_nick_name);
        // The selected device may be null here; then the name row stays visible.
        Device device = getGlobalSelDevice();
        // As on the sender page, battery devices have no sender name.
        if (device != null && device.isBatteryDevice()) {
            mNickNameEdit.setVisibility(View.GONE);
        }
        mNickNameEdit.setData("", mEmailInfo.getSenderNickname(),
                Utility.getResString(R.string.email_settings_page_sender_name_placeholder), false, false, 31, 2);
        mNickNameEdit.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        mSenderAddressEdit = (RemoteEditEmailSenderAddressLayout) view.findViewById(R.id.email_first_time_sender_address);
        mSenderAddressEdit.setData("", mEmailInfo.getSenderAddress(),
                Utility.getResString(R.string.email_settings_page_sender_address_placeholder), false, false, MAX_ADDRESS_LENGTH);
        mSenderAddressEdit.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mSenderAddressEdit.getRightTv().setVisibility(View.GONE);

        mPasswordEdit = (RemoteEditLayout) view.findViewById(R.id.email_first_time_password);
        mPasswordEdit.setData("", mEmailInfo.getPassword(),
                Utility.getResString(R.string.email_settings_page_sender_password_placeholder), true, false, 31, 5);
        mPasswordEdit.getRightEt().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The typeface is set to the default and the text is masked with a password transformation
        // method.
        mPasswordEdit.getRightEt().setTypeface(Typeface.DEFAULT);
        mPasswordEdit.getRightEt().setTransformationMethod(new PasswordTransformationMethod());

        mRecipientEdit = (RemoteEmailRecipientInputLayout) view.findViewById(R.id.email_first_time_recipient);
        // The recipient row shows only the first recipient; RecAdd2 and RecAdd3 are kept from the
        // copy and sent unchanged.
        mRecipientEdit.setData("", mEmailInfo.getRecAdd1(),
                Utility.getResString(R.string.email_settings_page_recipient_placeholder), true, false, MAX_ADDRESS_LENGTH, 2);
        mRecipientEdit.setIsGravityLeft(true);
        // The sender button copies the sender address into the recipient field.
        mRecipientEdit.getmSenderButton().setOnClickListener(this);

        mAttachmentLayout = view.findViewById(R.id.email_first_time_attachment_layout);
        mAttachmentTv = (TextView) view.findViewById(R.id.email_first_time_attachment_tv);
        mAttachmentLayout.setOnClickListener(this);
        mIntervalLayout = view.findViewById(R.id.email_first_time_interval_layout);
        mIntervalTv = (TextView) view.findViewById(R.id.email_first_time_interval_tv);
        mIntervalLayout.setOnClickListener(this);
        // Hidden when newInstance was told not to show the interval; onFragmentVisible still sets
        // its text.
        mIntervalLayout.setVisibility(mIsShowEmailInterval ? View.VISIBLE : View.GONE);
    }

    /**
     * The server, attachment and interval pages change mEmailInfo itself, so their rows are read
     * again each time this page shows.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mServerTv.setText(mEmailInfo.getSMTPServer());
        mAttachmentTv.setText(getAttachmentTextRes(mEmailInfo));
        mIntervalTv.setText(DeviceRemoteManager.getEmailIntervalString(mEmailInfo.getInterval()));
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // The keyboard is hidden whenever the page goes out of view, such as when a sub-page
        // opens.
        hideSoftInputSync();
    }

    /**
     * Called by the server picker when a different server was chosen: the sender's address and
     * password belong to the old server.
     */
    public void cleanSenderEditText() {
        // Only the on-screen fields are cleared; mEmailInfo keeps the old sender values until save
        // copies the fields into it.
        mNickNameEdit.getRightEt().setText("");
        mSenderAddressEdit.getRightEt().setText("");
        mPasswordEdit.getRightEt().setText("");
        // The server row is refreshed here because the picker already changed mEmailInfo's server.
        mServerTv.setText(mEmailInfo.getSMTPServer());
    }

    @Override
    public void onClick(View v) {
        if (v == mNavigationBar.getLeftTv()) {
            onBackPressed();
        } else if (v == mNavigationBar.getRightTv()) {
            save();
        } else if (v == mServerLayout) {
            // Sub-pages receive mEmailInfo itself, not a copy, so their choices show up here when
            // this page becomes visible again.
            goToSubFragment(RemoteEmailServerFragment.newInstance(mEmailInfo,
                    RemoteEmailServerFragment.RemoteEmailFirstTimeSettingFragmentType));
        } else if (v == mAttachmentLayout) {
            // With FIRST_TIME_SETTING_TYPE the attachment and interval pages only change
            // mEmailInfo and send nothing to the device.
            goToSubFragment(RemoteEmailAttachmentFragment.newInstance(mEmailInfo,
                    RemoteEmailOptionSelFragment.FIRST_TIME_SETTING_TYPE));
        } else if (v == mIntervalLayout) {
            goToSubFragment(RemoteEmailIntervalFragment.newInstance(mEmailInfo,
                    RemoteEmailOptionSelFragment.FIRST_TIME_SETTING_TYPE));
        } else if (v == mRecipientEdit.getmSenderButton()) {
            // The sender text is copied as typed; save trims both addresses before checking them.
            mRecipientEdit.getRightEt().setText(mSenderAddressEdit.getContent());
        }
    }

    private void save() {
        // Checks run in the order sender, recipient, then device and admin rights; the first
        // failure stops the save, and only the address checks mark a field and focus it.
        String sender = mSenderAddressEdit.getContent().trim();
        if (!Utility.isEmailAddress(sender)) {
            mSenderAddressEdit.showError(R.string.common_mailbox_error_format);
            mSenderAddressEdit.getRightEt().requestFocus();
            return;
        }
        String recipient = mRecipientEdit.getContent().trim();
        if (!Utility.isEmailAddress(recipient)) {
            mRecipientEdit.showError(R.string.common_mailbox_error_format);
            mRecipientEdit.getRightEt().requestFocus();
            return;
        }
        final Device device = getGlobalSelDevice();
        // A missing device or no admin rights gives the same toast as a failed write.
        if (device == null || !device.getHasAdminPermission()) {
            onSaveFailed();
            return;
        }

        // Name and password are stored as typed; only the two addresses are trimmed.
        mEmailInfo.setSenderNickname(mNickNameEdit.getContent());
        mEmailInfo.setSenderAddress(sender);
        mEmailInfo.setPassword(mPasswordEdit.getContent());
        mEmailInfo.setRecAdd1(recipient);
        // The sent object is a separate clone, so edits made on the page while the request runs
        // don't change what success copies to the device.
        final EmailInfo editInfo = (EmailInfo) mEmailInfo.clone();
        mSentInfo = editInfo;

        // Progress stays shown until a callback stops it, on success or through onSaveFailed.
        mNavigationBar.showProgress();
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // remoteSetEmailCfg parses the SMTP port and returns a failure code without
                // sending when it is not a number.
                return RemoteEmailOptionSelFragment.remoteSetEmailCfg(device, editInfo);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                // A command that cannot be sent ends the same way as a rejected one.
                onSaveFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL, device, mSaveCallback);
    }

    private void onSaveFailed() {
        // Wrapped in runOnUiThread so the view changes run on the UI thread whichever callback
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNavigationBar.stopProgress();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * Leaving unsaved: alerts were switched on only on screen, so the switch goes back off.
     */
    @Override
    public boolean onBackPressed() {
        // The parent is looked up by its class-name tag; when it is not found, the switch is left
        // alone.
        RemoteEmailFragment parent = findEmailFragment();
        if (parent != null) {
            parent.getEmailSwitch().setState(false);
        }
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Removes mSaveCallback registered for the selected device, so it is not left registered
        // for this destroyed page.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSaveCallback);
        super.onDestroy();
    }

    private RemoteEmailFragment findEmailFragment() {
        // Without a fragment manager there is no parent to update.
        if (getFragmentManager() == null) {
            return null;
        }
        return (RemoteEmailFragment) getFragmentManager().findFragmentByTag(RemoteEmailFragment.class.getName());
    }

    /**
     * Copies connection, sender, the three recipients, attachment and interval; any other fields
     * of the target keep their values.
     */
    private static void copyInto(EmailInfo from, EmailInfo to) {
        to.setIsEnableSSl(from.getIsEnableSSl());
        to.setSMTPServer(from.getSMTPServer());
        to.setSMTPPort(from.getSMTPPort());
        to.setSenderNickname(from.getSenderNickname());
        to.setSenderAddress(from.getSenderAddress());
        to.setPassword(from.getPassword());
        to.setRecAdd1(from.getRecAdd1());
        to.setRecAdd2(from.getRecAdd2());
        to.setRecAdd3(from.getRecAdd3());
        to.setAttachType(from.getAttachType());
        to.setPictureAttachType(from.getPictureAttachType());
        to.setInterval(from.getInterval());
    }

    /**
     * Same labels as the settings page: 0 none, 1 picture (sub-type 0) or picture and text, 2
     * video.
     */
    private static int getAttachmentTextRes(EmailInfo info) {
        // Example: attach type 1 with picture type 3 gives picture and text; attach type 0, or any
        // type other than 1 or 2, gives no attachment.
        if (info.getAttachType() == 2) {
            return R.string.email_attach_page_attach_video_item;
        } else if (info.getAttachType() == 1) {
            return info.getPictureAttachType() == 0 ? R.string.email_attach_page_attach_picture_item
                    : R.string.email_attach_page_attach_picture_and_text_item;
        }
        return R.string.email_attach_page_no_attach_item;
    }
}
