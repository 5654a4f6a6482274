package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Strip over a settings page that tells how its data load went: hidden once loaded (mode -1), a
 * spinner while loading (mode 0), and a failure line for any other mode. Tapping the failure line
 * asks the listener to retry, or to fix the password when the device refused the login.
 */
public class RemoteLoadStateHeaderBar extends LinearLayout {

    public static final int MODE_LOADED = -1;
    public static final int MODE_LOADING = 0;

    public interface RemoteHeaderViewListener {
        void onRetryClick(View v);

        void onPasswordErrorClick(View v);

        void onGoSetupWizardClick(View v);

        void onGoConfigBatteryDeviceWifiClick(View v);

        /** The device whose state explains a failure; null when there is none. */
        Device getSelectedDevice();
    }

    private View mProgress;
    private TextView mStateText;
    private RemoteHeaderViewListener mListener;
    private int mMode = MODE_LOADED;

    public RemoteLoadStateHeaderBar(Context context) {
        this(context, null);
    }

    public RemoteLoadStateHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.remote_load_state_header_bar, this, true);
        mProgress = findViewById(R.id.load_state_progress);
        mStateText = (TextView) findViewById(R.id.load_state_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || mMode == MODE_LOADED || mMode == MODE_LOADING) {
                    return;
                }
                if (isPasswordError()) {
                    mListener.onPasswordErrorClick(v);
                } else {
                    mListener.onRetryClick(v);
                }
            }
        });
        setMode(MODE_LOADED);
    }

    public void setRemoteHeaderViewListener(RemoteHeaderViewListener listener) {
        mListener = listener;
    }

    public void setMode(int mode) {
        mMode = mode;
        if (mode == MODE_LOADED) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (mode == MODE_LOADING) {
            mProgress.setVisibility(VISIBLE);
            mStateText.setText(R.string.common_loading_info);
        } else {
            mProgress.setVisibility(GONE);
            mStateText.setText(isPasswordError() ? R.string.common_password_error : R.string.settings_load_failed_retry);
        }
    }

    private boolean isPasswordError() {
        Device device = mListener == null ? null : mListener.getSelectedDevice();
        return device != null && device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR;
    }
}
