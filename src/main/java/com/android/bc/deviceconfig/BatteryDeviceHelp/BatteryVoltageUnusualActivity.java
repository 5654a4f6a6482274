package com.android.bc.deviceconfig.BatteryDeviceHelp;

import android.os.Bundle;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;

/**
 * Help page opened from the battery voltage warning: what an unusual voltage means and what to
 * do about it.
 */
public class BatteryVoltageUnusualActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_voltage_unusual_activity);
        BCNavigationBar nav = (BCNavigationBar) findViewById(R.id.nav);
        nav.setTitle(R.string.battery_voltage_unusual_page_title);
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
