/*
 * Edits the SMTP server, port and SSL flag of the EmailInfo handed in through newInstance. That
 * EmailInfo must be set before the view is created, because onCreateView reads it to fill the
 * fields. The navigation bar's left text goes back and its right text runs save. save marks the
 * first field that fails and stops there. Only when both the server and the port pass are all
 * three values written and the page closed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.SwitchButton;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * Entry of an SMTP server that is not one of the presets: server, port and SSL. Save writes them
 * into the EmailInfo being edited and hands the server to the server picker below
 * (onSaveOtherServerType); nothing is sent to the device from here.
 */
public class RemoteUseOtherEmailServerFragment extends BCFragment implements View.OnClickListener {

    /**
     * This is the highest TCP port number and the upper bound that isPortValid accepts.
     */
    private static final int MAX_PORT = 65535;

    private EmailInfo mEmailInfo;
    private BCNavigationBar mNavigationBar;
    private RemoteEditLayout mServerEdit;
    private RemoteEditLayout mPortEdit;
    private SwitchButton mSslSwitch;

    public static RemoteUseOtherEmailServerFragment newInstance(EmailInfo emailInfo) {
        RemoteUseOtherEmailServerFragment fragment = new RemoteUseOtherEmailServerFragment();
        // The EmailInfo is kept as the same object the caller passed, so the changes save makes
        // are seen through the caller's reference.
        fragment.mEmailInfo = emailInfo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_other_server_fragment, container, false);
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.email_other_server_navigationbar);
        mNavigationBar.showEditPageBarMode();
        mNavigationBar.setTitle(R.string.email_server_page_other_server);
        mNavigationBar.getLeftTv().setOnClickListener(this);
        mNavigationBar.getRightTv().setOnClickListener(this);

        mServerEdit = (RemoteEditLayout) view.findViewById(R.id.email_other_server_edit);
        mServerEdit.setData(Utility.getResString(R.string.email_server_page_smtp_server_label), mEmailInfo.getSMTPServer(),
                Utility.getResString(R.string.email_server_page_smtp_server_placeholder), false, false, 127, 2);
        mPortEdit = (RemoteEditLayout) view.findViewById(R.id.email_other_port_edit);
        mPortEdit.setData(Utility.getResString(R.string.email_server_page_smtp_port_label), mEmailInfo.getSMTPPort(),
                Utility.getResString(R.string.email_server_page_smtp_port_placeholder), false, false, 5, 3);
        mSslSwitch = (SwitchButton) view.findViewById(R.id.email_other_ssl_switch);
        mSslSwitch.setState(mEmailInfo.getIsEnableSSl());
        setHideKeyboardListener(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mNavigationBar.getLeftTv()) {
            onBackPressed();
        } else if (v == mNavigationBar.getRightTv()) {
            save();
        }
    }

    private void save() {
        // The trimmed text is both checked and stored, so an entry of only spaces counts as empty,
        // and surrounding spaces are never saved.
        String server = mServerEdit.getContent().trim();
        if (server.isEmpty()) {
            mServerEdit.showError(R.string.common_view_string_enter_error);
            return;
        }
        // The port is not trimmed, so an entry with a leading or trailing space fails parseInt and
        // shows the error.
        String port = mPortEdit.getContent();
        if (!isPortValid(port)) {
            mPortEdit.showError(R.string.common_view_string_enter_error);
            return;
        }
        // Nothing is written until both checks pass, so a failed save leaves the EmailInfo exactly
        // as it was.
        mEmailInfo.setSMTPServer(server);
        mEmailInfo.setSMTPPort(port);
        mEmailInfo.setIsEnableSSl(mSslSwitch.getState());

        // The picker is found by its class name, the way the e-mail pages find their parents.
        RemoteEmailServerFragment serverFragment = (RemoteEmailServerFragment) getFragmentManager()
                .findFragmentByTag(RemoteEmailServerFragment.class.getName());
        // If the picker is not found, the values are still written and the page still closes.
        if (serverFragment != null) {
            serverFragment.onSaveOtherServerType(server);
        }
        onBackPressed();
    }

    private boolean isPortValid(String port) {
        try {
            int value = Integer.parseInt(port);
            // For example, "587" and "0" pass, while "70000" and "-1" fail the range test; "" and
            // "abc" throw and fail.
            return value >= 0 && value <= MAX_PORT;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // The keyboard is hidden when the page stops being visible, so it does not stay open over
        // the page shown next.
        hideSoftInputSync();
    }
}
