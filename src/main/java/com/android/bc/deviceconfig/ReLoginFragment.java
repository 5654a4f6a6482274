/*
 * Shows a login form for the device that GlobalAppManager holds as its edit device, writes the
 * entered credentials into that device, saves them, then opens the device asynchronously and acts
 * on the result. onViewCreated sets the screen up in the order findViews, initEditText, init,
 * setListener, and the Next button's onClick goes into login, which mOnlogin guards against
 * running twice at once. A success goes to handleLoginSuccess, which opens the setup wizard or
 * navigates back. Failures slide a timed tip banner down through showTip, and wrong passwords show
 * an inline error and count attempts for showRestoreDialog. Flags in the arguments bundle decide
 * whether the prefilled password is cleared, what back does and whether a success opens the
 * player.
 */
package com.android.bc.deviceconfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

/**
 * The fragment is its own click listener only for the Next button; the navigation bar's back
 * button has its own listener.
 */
public class ReLoginFragment extends BCFragment implements View.OnClickListener{
    private static final String TAG = "ReLoginFragment";
    /**
     * The string stored under this key is compared in init with the wrong-password tip texts; on a
     * match the prefilled password is cleared so the user types it again.
     */
    public static final String ARGUMENT_KEY_REASON = "ARGUMENT_KEY_REASON";
    /**
     * Boolean flag. When set, back asks for confirmation first, and a success inside MainActivity
     * adds the device to the cloud and opens the player.
     */
    public static final String FROM_CONFIG_WIFI = "fromConfigWifi";
    /**
     * Read into mOnlyLogin by init, defaulting to false when the key is absent.
     */
    public static final String ARGUMENT_KEY_ONLY_LOGIN = "ARGUMENT_KEY_ONLY_LOGIN";
    /**
     * Boolean flag. When set, back removes the edit device from the database and device manager,
     * and a success opens the player just as FROM_CONFIG_WIFI does.
     */
    public static final String REMOVE_DEVICE_WHEN_FAIL = "REMOVE_DEVICE_WHEN_FAIL";
    /**
     * Base address of the restore help page; the restore dialog's link appends a model query to it
     * when the device reports a model name.
     */
    public static final String URL_RESTRORE = "https://support.camera-vendor.example/hc/en-us/articles/360014965574";

    private boolean mOnlyLogin;


    private BCLoadButton mBtnNext;

    private EditText mIDEdt;

    private EditText        mPswEdt;

    private ImageView mImPswLeft;

    private ImageView mImIDLeft;
    private ImageView mImIDRight;
    private ImageView mImPswRight;
    private View      mContainerId;
    private View      mIDBottomLine;
    private View      mPswBottomLine;
    private BCNavigationBar mNavigation;
    private TextView mTvTip;
    private TextView mTvPasswordError;


    private View mTipContainer;


    /**
     * Counts consecutive wrong-password results. It is reset to 0 on success or error and
     * pre-incremented before it is passed to showRestoreDialog, so the first wrong password gives
     * 1.
     */
    private int mWrongPswCounter;

    /**
     * The tip banner animation currently in use; login and a new showTip cancel it so two
     * animators never move the banner at the same time.
     */
    private ValueAnimator animator;

    /**
     * Banner Y positions set in onResume: tipFrom sits one banner height above the laid-out top
     * (hidden), tipTo is the laid-out top. For example, with top 200 and height 80, the banner
     * moves between 120 and 200.
     */
    private float tipFrom;
    private float tipTo;
    /**
     * Set by the animator's start and end callbacks; ValueAnimator.cancel also delivers
     * onAnimationEnd, so a cancel clears it too.
     */
    private boolean onTipAnimate = false;

    private OnExitForLoginSuccessListener mOnExitForLoginSuccessListener;

    /**
     * True while a login attempt is running; each return path of login and each open callback sets
     * it back to false so Next works again.
     */
    private boolean mOnlogin;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.relogin_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: findViews fills the fields that initEditText and init use, and init finds
        // mTipContainer, which onResume posts to.
        findViews();
        initEditText();
        init();
        setListener();

        // Adjust the view when the keyboard is displayed
        int keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        Utility.controlKeyboardLayout(view, view.findViewById(R.id.card), keyHeight);
    }



    /**
     * Both input rows inflate the same inner layout, so the same child IDs are looked up inside
     * each row's container to tell the user name parts from the password parts.
     */
    private void findViews() {
        mContainerId = getView().findViewById(R.id.edt_id);
        View mContainerPassword = getView().findViewById(R.id.edt_password);

        mImIDLeft = (ImageView) mContainerId.findViewById(R.id.im_left);
        mIDEdt = (EditText) mContainerId.findViewById(R.id.edt_common);
        mIDEdt.setHint(R.string.device_login_dialog_username_placeholder);
        mImIDRight = (ImageView) mContainerId.findViewById(R.id.im_delete);
        mIDBottomLine = mContainerId.findViewById(R.id.edt_bottom_line);

        mImPswLeft = (ImageView) mContainerPassword.findViewById(R.id.im_left);
        mPswEdt = (EditText) mContainerPassword.findViewById(R.id.edt_common);
        mPswEdt.setHint(R.string.device_login_dialog_password_placeholder);
        mImPswRight = (ImageView) mContainerPassword.findViewById(R.id.im_delete);
        mPswBottomLine = mContainerPassword.findViewById(R.id.edt_bottom_line);

        mBtnNext = (BCLoadButton) getView().findViewById(R.id.btn_next);
        mTvPasswordError = (TextView) getView().findViewById(R.id.tv_password_hint);
    }
    /**
     * Masks the password, colours each underline by focus, sets the icons and wires the clear and
     * show-password buttons on the right of the fields.
     */
    private void initEditText()
    {
        mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mIDBottomLine.setBackgroundColor(Utility.getResColor(R.color.blue_line));

        // The user name field starts focused, which is why its underline is set to the focused
        // colour just above.
        mIDEdt.requestFocus();
        mIDEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                mIDBottomLine
                    .setBackgroundColor(hasFocus ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));

            }
        });

        mPswEdt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                mPswBottomLine
                    .setBackgroundColor(hasFocus ? Utility.getResColor(R.color.blue_line) : Utility.getResColor(R.color.shape_line_e1));
            }
        });
            mPswEdt.setTextColor(Utility.getResColor(R.color.gray_text));

        mIDEdt.setTextColor(Utility.getResColor(R.color.gray_text));

            mImIDLeft.setImageResource(R.drawable.devicelogin_device);
            mImIDRight.setImageResource(R.drawable.edit_delete_d);

            mImPswLeft.setImageResource(R.drawable.devicelogin_password);
            mImPswRight.setImageResource(R.drawable.edittext_password_selector_d);

        mImIDRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIDEdt.setText("");
            }
        });

        mImPswRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selected state of the eye icon means the password is shown in plain text: a
                // null transformation method shows the raw characters.
                if (mImPswRight.isSelected())
                {
                    mImPswRight.setSelected(false);
                    mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else
                {
                    mImPswRight.setSelected(true);
                    mPswEdt.setTransformationMethod(null);
                }
                // Keeps the cursor at the end of the password after the display mode changes.
                mPswEdt.setSelection(mPswEdt.getText().length());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs this after layout, when getTop and getHeight have real values. The banner
        // is then placed hidden at tipFrom before it is made visible, so it never shows in its
        // resting slot.
        mTipContainer.post(new Runnable() {
            @Override
            public void run() {
                tipFrom = mTipContainer.getTop() - mTipContainer.getHeight();
                tipTo = mTipContainer.getTop();
                mTipContainer.setY(tipFrom);
                mTipContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the arguments, sets up the navigation bar, hides the user name row for battery devices
     * and prefills both fields from the edit device.
     */
    private void init() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            mOnlyLogin = arguments.getBoolean(ARGUMENT_KEY_ONLY_LOGIN, false);
        }

        Device editDevice = GlobalAppManager.getInstance().getEditDevice();


        mTipContainer = getView().findViewById(R.id.container_tip);
        mTvTip = (TextView) getView().findViewById(R.id.tv_tip);


        mNavigation = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNavigation.getRightButton().setVisibility(View.GONE);
        mNavigation.setDividerVisible(false);

        // Fetched from the same getEditDevice call as editDevice above.
        Device currentGlDevice = GlobalAppManager.getInstance().getEditDevice();
        // Battery devices log in with a password only; login then supplies the fixed user name
        // itself.
        if(currentGlDevice.isBatteryDevice())
        {
            mContainerId.setVisibility(View.GONE);
        }
        else
        {
            mIDEdt.setText(editDevice.getUserName());
            if(mIDEdt.getText()!= null)
            {
                mIDEdt.setSelection(mIDEdt.getText().length());
            }
            // Limits the user name to 16 characters.
            mIDEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }

        mPswEdt.setTypeface(Typeface.SANS_SERIF);
        mPswEdt.setText(editDevice.getPassword());
        if(arguments != null && arguments.getString(ARGUMENT_KEY_REASON) != null)
        {
            String reason = arguments.getString(ARGUMENT_KEY_REASON);
            // The reason is matched against the localised tip strings, so callers must pass the
            // exact text returned by getPasswordWrongTip or getPasswordUsernameWrongTip.
            if(getPasswordWrongTip().equals(reason) || getPasswordUsernameWrongTip().equals(reason))
            {
                mPswEdt.setText("");
            }
        }

        // With the user name field hidden, put the cursor at the end of the password
        if(mContainerId.getVisibility() == View.GONE && mPswEdt.getText() != null)
        {
            mPswEdt.setSelection(mPswEdt.getText().length());
        }
        // Limits the password to 31 characters.
        mPswEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
    }

    /**
     * Plain tips stay for 3000 ms, with a 300 ms slide in and a 300 ms slide out.
     */
    private void showTip(CharSequence tip) {
        mTvTip.setText(tip);
        showTip(3000, 300);
    }

    /**
     * The switch-Wi-Fi tip stays for 8000 ms, leaving time to tap its link.
     */
    private void showChangeWifiTip() {
        initChangeWifiTipText();
        showTip(8000, 300);
    }

    /**
     * Builds the tip by formatting the retry template with the switch-Wi-Fi text and makes its
     * tail clickable to open ResetDeviceFragment.
     */
    private void initChangeWifiTipText() {
        String retry = Utility.getResString(R.string.device_list_login_page_connection_failed_with_wifi);
        String changeWifi = Utility.getResString(R.string.device_list_login_page_switch_wifi);
        String whole = String.format(retry, changeWifi);

        SpannableString spannableString = new SpannableString(whole);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                goToSubFragment(new ResetDeviceFragment());
            }

        }, retry.length() - 3, whole.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvTip.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The animated value runs from 0 to display plus twice the slide time and is read as a
     * timeline. With 3000 and 300 the total is 3600: below 300 the banner slides from tipFrom to
     * tipTo, from 300 to 3300 it holds at tipTo, and above 3300 it slides back. With from 120 and
     * to 200, a value of 150 gives 160 and a value of 3450 gives 200 + 150 * (-80) / 300 = 160.
     */
    private void showTip(final int displayDuration, final int animateDuration) {
        // A tip ends the current attempt, so the keyboard is hidden and the button's loading state
        // is stopped.
        hideSoftInput();
        mBtnNext.stopLoading();

        if (onTipAnimate) {
            animator.cancel();
        }

        final int totalDuration = displayDuration + animateDuration * 2;
        // The default ValueAnimator easing runs through this range unevenly, so the phase limits
        // are points in the value range and not exact elapsed milliseconds.
        animator = ValueAnimator.ofFloat(0, totalDuration);
        animator.setDuration(totalDuration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();

                float dest;
                if (curValue < animateDuration) {
                    dest = tipFrom + (tipTo - tipFrom) * curValue / animateDuration;
                } else if (curValue > displayDuration + animateDuration) {
                    dest = tipTo + (curValue - (displayDuration + animateDuration)) * (tipFrom - tipTo) / animateDuration;
                } else {
                    dest = tipTo;
                }

                mTipContainer.setY(dest);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onTipAnimate = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onTipAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void setListener() {
        mNavigation.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation back button goes through onBackPressed, so it gets the same
                // confirmation or device removal as the system back key.
                onBackPressed();
            }
        });

        mBtnNext.setOnClickListener(this);
    }

    public static String getErrorTip()
    {
        return Utility.getResString(R.string.device_list_login_page_connection_failed_no_wifi);
    }

    /**
     * init compares these tip texts with the reason argument, and the login callbacks show them
     * inline.
     */
    public static String getPasswordUsernameWrongTip()
    {
        return Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
    }

    public static String getPasswordWrongTip()
    {
        return Utility.getResString(R.string.common_login_passowrd_error);
    }


    @Override
    public void onClick(View v) {
        final Device glDevice = GlobalAppManager.getInstance().getEditDevice();
        // Hides the previous inline password error before the new attempt.
        mTvPasswordError.setVisibility(View.GONE);
        login(glDevice);
    }

    @Override
    public String getModuleName() {
        return "General";
    }

    private void login(final Device editDevice) {
        if (!mOnlogin) {
            // Stops any tip that is showing and snaps the banner back to its hidden position so it
            // doesn't stay over the new attempt.
            if (animator != null) {
                animator.cancel();
            }
            mTipContainer.setY(tipFrom);
            hideSoftInput();
            mOnlogin = true;

            final String mEditUserNameString;
            // When the user name row is hidden (battery devices), the fixed name "admin" is used.
            if(mContainerId.getVisibility() != View.VISIBLE)
            {
                mEditUserNameString = "admin";
            }
            else
            {
                mEditUserNameString = mIDEdt.getText().toString();
            }
            // The password is trimmed before saving; the user name is trimmed only for the blank
            // check and is stored as typed.
            String mEditPasswordString = mPswEdt.getText().toString().trim();

            // A blank or whitespace-only user name ends the attempt before anything is saved; an
            // empty password is allowed through.
            if (TextUtils.isEmpty(mEditUserNameString.trim())) {
                showTip(Utility.getResString(R.string.common_login_user_name_cannot_blank));
                mOnlogin = false;
                return;
            } else {
                mBtnNext.showLoading();
                editDevice.setUserName(mEditUserNameString);
                editDevice.setPassword(mEditPasswordString);
                // The new credentials are written into the device and saved first. If saving
                // fails, no open is tried and a tip is shown at once; battery devices get the
                // switch-Wi-Fi tip.
                Boolean isSuccess = GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice);
                if (!isSuccess){
                    if(editDevice.isBatteryDevice())
                    {
                        showChangeWifiTip();
                    }
                    else
                    {
                        showTip(getErrorTip());
                    }
                    mOnlogin = false;
                    return;
                } else {
                    final Device currentGlDevice = GlobalAppManager.getInstance().getEditDevice();
                    // The open result arrives later through one of three callbacks, and each one
                    // clears mOnlogin.
                    currentGlDevice.openDeviceAsync(new Device.OpenResultCallback() {
                        @Override
                        public void onSuccess() {
                            mWrongPswCounter = 0;
                            // Reports a different event depending on whether the admin account was
                            // used.
                            reportEvent("admin".equals(editDevice.getUserName())
                                    ? "deviceLogInAdmin" : "deviceLogInCommon");
                            handleLoginSuccess(editDevice);
                            mOnlogin = false;

                        }

                        @Override
                        public void onError(int reason) {
                            mWrongPswCounter = 0;
                            // On a connection error, devices that support QR code setup get the
                            // tip with the switch-Wi-Fi link; other devices get the plain no-Wi-Fi
                            // tip.
                            if (editDevice.isSupportQRCode()) {
                                   showChangeWifiTip();
                            } else {
                                showTip(getErrorTip());
                            }
                            mOnlogin = false;
                        }

                        @Override
                        public void onWrongPassword() {
                            // The pre-increment makes the first wrong password count 1 and the
                            // second count 2, the value the restore dialog checks for.
                            showRestoreDialog(++mWrongPswCounter, currentGlDevice);
                            // Battery devices have only a password field, so their message names
                            // only the password; other devices get the user name or password text.
                            if(GlobalAppManager.getInstance().getEditDevice().isBatteryDevice())
                            {
                                hideSoftInput();
                                mBtnNext.stopLoading();
                                mTvPasswordError.setVisibility(View.VISIBLE);
                                mTvPasswordError.setText(getPasswordWrongTip());
                            }
                            else
                            {
                                hideSoftInput();
                                mBtnNext.stopLoading();
                                mTvPasswordError.setText(getPasswordUsernameWrongTip());
                                mTvPasswordError.setVisibility(View.VISIBLE);
                            }
                            mOnlogin = false;
                        }
                    });
                }

            }


        }
    }



    /**
     * Builds a dialog whose message makes the localised reset word a link to the restore help
     * page. The one-slot array lets that link, created before the dialog, dismiss the dialog once
     * the dialog exists.
     */
    private void showRestoreDialog(int failTimes, final Device device) {
        final Dialog[] dialogHolder = new Dialog[1];
        if (failTimes >= 2 && "ClientFlavor".equals("VendorBrand") && PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            String reset = Utility.getResString(R.string.device_reset_dialog_reset_button);
            String totalStr = String.format(Utility.getResString(R.string.device_reset_dialog_msg), reset);
            style.append(totalStr);

            // The link covers the first place where the reset word appears in the formatted
            // message.
            int startIndex = totalStr.indexOf(reset);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //Open restore web site
                    String modelName = device.getModelNameForUrl();
                    String s = TextUtils.isEmpty(modelName) ? URL_RESTRORE : URL_RESTRORE + "?model=" + modelName;
                    ((BaseActivity) getActivity()).gotoWebViewActivity(s, "restore");
                    if (dialogHolder[0] != null) {
                        dialogHolder[0].dismiss();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };

            style.setSpan(clickableSpan, startIndex, startIndex + reset.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            dialogHolder[0] = builder.setSpanMessage(style)
                    .setPositiveButton(Utility.getResString(R.string.common_dialog_cancel_button), null)
                    .create();
            dialogHolder[0].show();
        }
    }

    /**
     * If the device still needs its setup wizard, the wizard opens and nothing else happens.
     * Otherwise the listener is told first, and then the fragment navigates back.
     */
    private void handleLoginSuccess(Device device) {
        final Boolean isGoInit = device.getIsShowSetupWizard();
        if(isGoInit)
        {
           goSetupWizard(device);
        }
        else
        {
            if(mOnExitForLoginSuccessListener != null)
            {
                mOnExitForLoginSuccessListener.onExitForLoginSuccess();
            }

            Bundle arguments = getArguments();
            // For config-Wi-Fi or remove-on-fail launches inside MainActivity, a successful device
            // is added to the cloud, the fragment is left, and the player opens; in every other
            // case the fragment only goes back.
            if(arguments != null && (arguments.getBoolean(FROM_CONFIG_WIFI,false) || arguments.getBoolean(REMOVE_DEVICE_WHEN_FAIL, false)) && getActivity() instanceof MainActivity) {
                    CloudDeviceManager.addLocalDeviceToCloud(device);
                    backToLastFragment();
                    MainActivity activity = (MainActivity)getActivity();
                    activity.gotoPlayerActivity(device);
            } else {
                backToLastFragment();
            }
       }
    }

    @Override
    protected void onFragmentInVisible() {
        // Keeps the keyboard from staying open over whatever screen comes next.
        super.onFragmentInVisible();
        hideSoftInput();
    }

    @Override
    public boolean onBackPressed() {
        Bundle arguments = getArguments();
        // After Wi-Fi setup, leaving needs confirmation: OK goes back and Cancel only closes the
        // dialog.
        if(arguments != null && arguments.getBoolean(FROM_CONFIG_WIFI,false)){
            new BCDialogBuilder(getContext())
                    .setMessage(Utility.getResString(R.string.device_login_page_back_tip))
                    .setPositiveButton(Utility.getResString(R.string.common_dialog_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            backToLastFragment();
                        }
                    }).setNegativeButton(Utility.getResString(R.string.common_dialog_cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        else
        {
            Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            // A remove-on-fail launch that is left without logging in deletes the device before
            // going back.
            if(arguments != null && arguments.getBoolean(REMOVE_DEVICE_WHEN_FAIL, false)) {
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(editDevice.getDeviceId());
            }
            backToLastFragment();
        }
        return true;
    }


    public void setOnExitForLoginSuccessListener(OnExitForLoginSuccessListener onExitForLoginSuccessListener) {
        mOnExitForLoginSuccessListener = onExitForLoginSuccessListener;
    }

    /**
     * Called on a success that needs no setup wizard, before this fragment navigates away.
     */
    public interface OnExitForLoginSuccessListener
    {
        void onExitForLoginSuccess();
    }

    private void goSetupWizard(Device device) {
        // startActivity needs an added fragment, so nothing happens once it is removed or detached.
        if(isAdded()){
            // Clears pending device-list operations, then starts the wizard with the device in the
            // "DEVICE_OBJ" extra and returns to the bottom fragment.
            DeviceListFragment.clearUndoneOperation();
            Intent openWizardIntent = new Intent(getActivity(), InitDeviceActivity.class);
            openWizardIntent.putExtra("DEVICE_OBJ", device);
            startActivity(openWizardIntent);
            backToBottomFragment();
        }
    }
}
