/*
 * A lock screen that asks for the local password before the app can be used. On creation it reads
 * from the launching intent whether the app was just started and which activity to open next; on
 * start it asks GlobalAppManager to close all battery devices. Typing hides the error tip.
 * Pressing unlock compares the typed password with the stored one: a mismatch shows the tip, a
 * match tells GlobalApplication and then either opens the player or the device list (fresh launch)
 * or the named activity, and finishes this screen.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.util.Utility;

public class ForegroundLockActivity extends BaseActivity {

    public static final String IS_APP_JUST_LAUNCH_KEY = "IS_APP_JUST_LAUNCH_KEY";

    /**
     * 当IS_APP_JUST_LAUNCH_KEY为false时使用，提供需要在输入解锁密码后进入Activity的类名称
     */
    public static final String IS_APP_NEXT_ACTIVITY_KEY = "IS_APP_NEXT_ACTIVITY_KEY";

    private View mTipContainer;
    private TextView mTipTextView;

    private EditLocalPasswordItem mUnlockItem;
    private Button mUnlockButton;

    /**
     * Set in findView from the intent; true when the extra is absent or reading it throws.
     */
    private boolean mIsAppJustLaunch;
    /**
     * Fully qualified activity class name, used only when mIsAppJustLaunch is false; may be null.
     */
    private String mNextActivityName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foreground_lock_layout);

        findView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalAppManager.getInstance().closeAllBatteryDevices();
    }

    private void setListener() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a shown wrong-password tip, so the error stays only until the
                // user retries.
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        mUnlockItem.getEditText().addTextChangedListener(textWatcher);

        mUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPasswordManager manager = GlobalApplication.getInstance().getLocalPasswordManager();
                String password = manager.getLocalPassword();

                String inputPassword = mUnlockItem.getEditText().getText().toString();
                // The stored value is compared against Utility.getMD5 of the typed text, not the
                // text itself, so the manager must hold the password in that same form.
                inputPassword = Utility.getMD5(inputPassword);
                if (!inputPassword.equals(password)) {
                    showTip(R.string.sidebar_settings_password_error_tip);
                    return;
                }

                // Runs only after a match, before choosing where to go.
                GlobalApplication.getInstance().onGotoForegroundUnlock();
                Log.d(getClass().getName(), "fortest (onClick) --- mIsAppJustLaunch = " + mIsAppJustLaunch);
                if (mIsAppJustLaunch) {
                    Intent intent = new Intent();
                    // On a fresh launch the destination depends on GlobalApplication's
                    // go-to-player flag: PlayerActivity if set, otherwise MainActivity, each with
                    // its own reportEvent label.
                    if (GlobalApplication.getInstance().getIsGoToPlayer()) {
                        intent.setClass(ForegroundLockActivity.this, PlayerActivity.class);
                        reportEvent("player", "LaunchToPlayer");
                    } else {
                        reportEvent("DeviceList", "LaunchToDeviceList");
                        intent.setClass(ForegroundLockActivity.this, MainActivity.class);
                    }

                    startActivity(intent);
                    finish();
                } else {
                    // With no next-activity name this branch only finishes, returning to whatever
                    // activity lies beneath.
                    if (mNextActivityName != null) {
                        Class activityClass = null;
                        try {
                            // Needs the full class name; on ClassNotFoundException the stack trace
                            // is printed, activityClass stays null and the screen still finishes
                            // without starting anything.
                            activityClass = Class.forName(mNextActivityName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (activityClass != null) {
                            // The new intent carries no extras from the one that opened this
                            // screen.
                            Intent intent = new Intent(ForegroundLockActivity.this, activityClass);
                            startActivity(intent);
                        }
                    }

                    finish();
                }
            }
        });
    }

    private void showTip(@StringRes int tip) {
        mTipTextView.setText(tip);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        mTipContainer.setVisibility(View.INVISIBLE);
    }

    private void findView() {
        mUnlockItem = (EditLocalPasswordItem) findViewById(R.id.unlock_item);
        mUnlockItem.getEditText().setHint(R.string.password_protected_page_placeholder);

        mTipContainer = findViewById(R.id.container_tip);
        mTipContainer.setVisibility(View.INVISIBLE);
        mTipTextView = (TextView) findViewById(R.id.tv_tip);

        mUnlockButton = (Button) findViewById(R.id.unlock_button);

        // 判断启动方式，以便于在解锁后进入正确的Activity
        try {
            // Default true means an intent without the extra is treated as an app launch.
            mIsAppJustLaunch = getIntent().getBooleanExtra(IS_APP_JUST_LAUNCH_KEY, true);
            mNextActivityName = getIntent().getStringExtra(IS_APP_NEXT_ACTIVITY_KEY);
        } catch (Exception e) {
            mIsAppJustLaunch = true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * This and the following overrides return fixed answers to BaseActivity's hooks for this
     * screen.
     */
    @Override
    protected boolean shouldHandlePush() {
        return false;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    @Override
    protected boolean shouldShowUpdateDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }
}
