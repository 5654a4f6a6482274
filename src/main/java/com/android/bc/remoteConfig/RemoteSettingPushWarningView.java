package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * Tip shown under the push icon of the settings page while push is off, suggesting to turn it
 * on. Its close button hands the dismissal to the page through the delegate.
 */
public class RemoteSettingPushWarningView extends LinearLayout {

    public interface CloseDelegate {
        void close();
    }

    public CloseDelegate delegate;

    public RemoteSettingPushWarningView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.remote_setting_push_warning_view, this, true);
        findViewById(R.id.push_warning_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.close();
                }
            }
        });
    }
}
