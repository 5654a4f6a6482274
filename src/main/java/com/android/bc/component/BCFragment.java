package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Base of every screen. A screen lives in a container of its activity; sub-screens are pushed on
 * the same fragment manager's back stack with goToSubFragment (the entry name is also the tag, as
 * BaseActivity.getCurrentTopFragment expects) and popped with the backTo* methods. The hooks
 * onFragmentVisible/onFragmentInVisible follow resume/pause and hide/show.
 */
public class BCFragment extends Fragment implements BaseActivity.GoToAlarmLiveListener {
    private static final String TAG = "BCFragment";

    /**
     * Set by screens that own a navigation bar (the loading bases find it in their layout), so
     * setNavProgress can reach it.
     */
    protected BCNavigationBar mBCNavigationBar;
    protected Handler mUIHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;

    /**
     * Adds the bottom fragment of a container. It is not put on the back stack, so the back key
     * on it goes to the activity.
     */
    public static void addFragmentToContainer(FragmentManager fragmentManager, int containerId, BCFragment fragment) {
        fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addGoToAlarmLiveListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShown()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFragmentShown()) {
            onFragmentInVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentInVisible();
        } else {
            onFragmentVisible();
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeGoToAlarmLiveListener(this);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shown means neither this fragment nor a parent of it is hidden.
     */
    private boolean isFragmentShown() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden()) {
                return false;
            }
        }
        return true;
    }

    /** Called whenever the screen comes into sight (resume, or shown again after a sub-screen). */
    protected void onFragmentVisible() {
    }

    /** Called whenever the screen leaves sight (pause, or covered by a sub-screen). */
    protected void onFragmentInVisible() {
    }

    /** Called just before a sub-screen is pushed over this one. */
    protected void onWillGoToSubFragment() {
    }

    /**
     * The activity is about to open the player for an alarm: the base closes its own progress
     * dialog and keyboard; screens close their other dialogs.
     */
    @Override
    public void onWillGoToPlayerForAlarmLive() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        hideSoftInputSync();
    }

    /**
     * Back key on the top screen. Screens pop themselves (backToLastFragment) before or after
     * calling this, so the base only consumes the key.
     */
    public boolean onBackPressed() {
        hideSoftInputSync();
        return true;
    }

    /**
     * Pushes a sub-screen into this fragment's container: the current top is hidden and the new
     * one added on the back stack under a unique name.
     */
    public void goToSubFragment(BCFragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragment == null || fragment.isAdded()) {
            Log.e(TAG, "(goToSubFragment) --- no fragment manager or fragment already added");
            return;
        }
        onWillGoToSubFragment();
        // A pop asked for just before (as when one screen replaces another) must be done first,
        // so the screen hidden is the one left on top.
        fragmentManager.executePendingTransactions();
        Fragment top = this;
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            Fragment last = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            if (last != null) {
                top = last;
            }
        }
        String tag = fragment.getClass().getName();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.new_fragment_enter_from_right, 0, R.anim.old_fragment_reenter_from_left, 0)
                .hide(top)
                .add(getId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Pops the top screen of this fragment's back stack. */
    public void backToLastFragment() {
        backToMoreFragment(1);
    }

    /** Pops count screens. */
    public void backToMoreFragment(int count) {
        FragmentManager fragmentManager = getFragmentManager();
        // A pop after the activity stopped would throw; the screen stays as it is.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            Log.e(TAG, "(backToMoreFragment) --- fragment manager is null or stopped");
            return;
        }
        hideSoftInputSync();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    /** Pops every pushed screen, back to the bottom one of the container. */
    public void backToBottomFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            Log.e(TAG, "(backToBottomFragment) --- fragment manager is null or stopped");
            return;
        }
        hideSoftInputSync();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Page name under which reportEvent(String) files its events. */
    public String getModuleName() {
        return getClass().getSimpleName();
    }

    public void reportEvent(String eventKey) {
        reportEvent(getModuleName(), eventKey);
    }

    /** Analytics go through the hosting BaseActivity. */
    public void reportEvent(String page, String eventKey) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).reportEvent(page, eventKey);
        }
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    /** Runs now when on the main thread, else posts; safe after the activity is gone. */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUIHandler.post(runnable);
        }
    }

    /** Hides the keyboard after pending focus changes have run. */
    public void hideSoftInput() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSoftInputSync();
            }
        });
    }

    public void hideSoftInputSync() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View tokenView = focus != null ? focus : getView();
        if (tokenView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        }
    }

    /**
     * A touch on any view of the tree that is not an edit box hides the keyboard.
     */
    public void setHideKeyboardListener(View view) {
        if (view == null || view instanceof EditText) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputSync();
                return false;
            }
        });
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setHideKeyboardListener(group.getChildAt(i));
            }
        }
    }

    /**
     * The bar (id nav) of a screen whose bar only goes back: no right button, no divider, and its
     * left button acts as the back key.
     */
    protected BCNavigationBar initBackOnlyNavigationBar(View view) {
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setDividerVisible(false);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return nav;
    }

    public Device getGlobalSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    public Channel getGlobalSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    public Channel getGlobalEditChannel() {
        return GlobalAppManager.getInstance().getEditChannel();
    }

    /** The screen's blocking progress dialog, made on first use. */
    public ProgressDialog getProgressBar() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
        }
        return mProgressDialog;
    }

    public boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /** Spinner in place of the navigation bar's title while a setting is saved. */
    public void setNavProgress(boolean show) {
        if (mBCNavigationBar == null) {
            return;
        }
        if (show) {
            mBCNavigationBar.showProgress();
        } else {
            mBCNavigationBar.stopProgress();
        }
    }

    /**
     * Run on the device's queue before a set command: logs the device in if needed. On failure the
     * save spinner stops and the user is told, and false is returned so nothing is sent.
     */
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device) {
        if (device == null) {
            Log.e(TAG, "(openDeviceAndRefreshUIBeforeSet) --- device is null");
            return false;
        }
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNavProgress(false);
                if (getContext() != null) {
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
            }
        });
        return false;
    }
}
