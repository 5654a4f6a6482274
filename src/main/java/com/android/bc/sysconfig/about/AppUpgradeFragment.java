/*
 * Shows the installed version name, then starts a fresh check for a newer version and waits for
 * the result notification. onViewCreated registers the callback for
 * NOTIFY_NEW_VERSION_STATE_CHANGE before it runs the check, so the answer always has a listener.
 * The callback reads the result flag from GlobalApplication and updates the state text and the
 * button. onDestroyView removes that same callback instance.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.VersionChecker;

/**
 * The app's version page: shows this version and asks the server again for a newer one. The answer
 * arrives as NOTIFY_NEW_VERSION_STATE_CHANGE, like the check made at start-up; with a newer version
 * the update button leads to the store.
 */
public class AppUpgradeFragment extends BCFragment {
    private static final String TAG = "AppUpgradeFragment";
    private static final int CHECK_TIMEOUT_MS = 10000;

    private TextView mVersionText;
    private TextView mStateText;
    private Button mUpgradeButton;
    private BaseStateChangeCallback mVersionCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_upgrade_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.app_upgrade_nav);
        mBCNavigationBar.setTitle(R.string.sidebar_about_page_app_version_item);
        // The page has no right-hand action, so that button is hidden but keeps its space
        // (INVISIBLE, not GONE).
        mBCNavigationBar.getRightButton().setVisibility(View.INVISIBLE);
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mVersionText = (TextView) view.findViewById(R.id.app_version_text);
        mStateText = (TextView) view.findViewById(R.id.upgrade_state_text);
        mUpgradeButton = (Button) view.findViewById(R.id.upgrade_button);
        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionChecker.goToGooglePlay(getActivity());
            }
        });
        try {
            // Reads versionName of this app's own package. If the lookup throws, the error is
            // logged and the version text keeps its layout default.
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            mVersionText.setText(getString(R.string.app_upgrade_page_current_version, versionName));
        } catch (Exception e) {
            Log.e(TAG, "(onViewCreated) --- " + e.getMessage());
        }

        mVersionCallback = new BaseStateChangeCallback() {
            @Override
            public void onStateChange(Object callbackObj) {
                refreshState();
            }
        };
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mVersionCallback);
        // The checking text stays until refreshState replaces it, and until then the button keeps
        // its layout visibility.
        mStateText.setText(R.string.app_upgrade_page_checking);
        // A new check runs each time the view is created, and its result comes only through the
        // callback registered above.
        new VersionChecker(getContext().getApplicationContext(), CHECK_TIMEOUT_MS).execute();
    }

    private void refreshState() {
        boolean hasNewVersion = GlobalApplication.getInstance().getIsHasNewVersionInSettings();
        // true shows the new-version text and the update button. false shows the latest-version
        // text and removes the button with GONE, so it takes no space.
        mStateText.setText(hasNewVersion ? R.string.app_upgrade_page_new_version : R.string.app_upgrade_page_latest);
        mUpgradeButton.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a later notification would call refreshState on views of a destroyed
        // layout.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mVersionCallback);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
