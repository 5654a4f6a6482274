/*
 * Shows reset instructions whose second sentence is highlighted, and leads on to Wi-Fi settings.
 * Once the activity exists, findViews builds the styled tip and looks up the buttons and
 * navigation bar, and only then does setListener wire them. "Hear" pushes a new
 * WifiSettingsFragment, "not hear" opens ResetHelpDialog, and the left navigation button runs the
 * same onBackPressed as the back key.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class ResetDeviceFragment extends BCFragment {
    private static final String TAG = "ResetDeviceFragment";
    private TextView mResetTipText;
    private BCLoadButton mBtnHear;
    private Button mBtnNotHear;

    private Button mBackButton;

    private BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rst_device_layout, container, false);
    }

    @Override
    public void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() returns non-null only after onCreateView has
        // returned. findViews must precede setListener, or the listener fields would still be
        // null.
        findViews();
        setListener();
    }


    /**
     * This method is use to handle views
     */
    private void findViews(){
        mBtnHear = (BCLoadButton) getView().findViewById(R.id.btn_hear);
        mBtnNotHear = (Button) getView().findViewById(R.id.btn_not_hear);
        mResetTipText = (TextView) getView().findViewById(R.id.reset_tip);
        // The tip is built as the first resource string, a newline, and then the reset string; the
        // highlight covers everything after the first string.
        String wholeText = Utility.getResString(R.string.smart_config_wifi_page_do_hear_tip) + "\n" + Utility.getResString(R.string.smart_config_reset_page_reset_tip);

        // The span begins at the first string's length, which is the newline. For example, a
        // 20-character first string and a 30-character second string give a whole length of 51 and
        // a span from 20 to 51.
        int indexOfStartHighLight = Utility.getResString(R.string.smart_config_wifi_page_do_hear_tip).length();
        int indexOfEndHighLight = wholeText.length();

        SpannableStringBuilder style = new SpannableStringBuilder(wholeText);
        // Colour and size are applied over the same range. EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge from taking the style.
        style.setSpan(new ForegroundColorSpan(GlobalApplication.getInstance().getApplicationContext().getResources().getColor(R.color.common_blue_text)),indexOfStartHighLight,indexOfEndHighLight,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
        // The one-argument AbsoluteSizeSpan expects pixels, so 28 dp is converted through dip2px
        // first.
        style.setSpan(new AbsoluteSizeSpan((int) Utility.dip2px(28)), indexOfStartHighLight, indexOfEndHighLight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResetTipText.setText(style);

        mNavigationBar = (BCNavigationBar)getView().findViewById(R.id.reset_device_navigation_bar);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setDividerVisible(false);
        // The left button is kept so that setListener can route it into onBackPressed.
        mBackButton = mNavigationBar.getLeftButton();
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        this.backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * This method is use to set the listener for the button
     */
    private void setListener(){
        //return the the last level page
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed makes the on-screen back button hide the keyboard
                // and navigate exactly as the hardware key does.
                onBackPressed();
            }
        });

        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap creates a fresh WifiSettingsFragment with no arguments.
                WifiSettingsFragment smartConfigFragment = new WifiSettingsFragment();
                ResetDeviceFragment.this.goToSubFragment(smartConfigFragment);
            }
        });

        mBtnNotHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetHelpDialog(getContext()).show();
            }
        });
    }
}
