/*
 * Shows a help page of three tip rows, each a LeftSpotLayout given a string resource, text size
 * 16, a black_circle spot and the gray_text colour. The navigation bar's left button and the
 * system back key both go through onBackPressed, which pops one fragment with backToLastFragment
 * before calling the base handler. The reconfigure button hides the soft keyboard and calls
 * backToLastFragment three times in a row. findViews has to run before setListener, because the
 * listeners go on buttons that findViews assigns.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LeftSpotLayout;

public class WifiTestHelpFragment extends BCFragment
{
    private static final String TAG = "WifiTestHelpFragment";

    private LeftSpotLayout mStepTwo;
    private LeftSpotLayout mStepThree;
    private LeftSpotLayout mStepFour;
    private Button         mReConfigButton;
    private Button         mLeftButton;
    protected BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wifi_test_help_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first, since setListener uses mLeftButton and mReConfigButton, which
        // it assigns.
        findViews();
        setListener();
    }

    private void findViews()
    {
        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.help_navigation);
        // Only the left button of the navigation bar is used; the right one is hidden.
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setTitle(R.string.smart_config_wifi_test_help_page_titile);
        mLeftButton             = mNavigationBar.getLeftButton();

        mReConfigButton = (Button) getView().findViewById(R.id.reconfigure_wifi_setting_button);
        mStepTwo        = (LeftSpotLayout) getView().findViewById(R.id.wifi_test_help_step_two);
        mStepTwo.setTextContent(R.string.smart_config_wifi_test_help_page_password_error_tip);
        // All three rows get the same four styling calls and differ only in their string, so a
        // change to the look has to be made in each block.
        mStepTwo.setTextSize(16);
        mStepTwo.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepTwo.getText().setTextColor(getResources().getColor(R.color.gray_text));

        mStepThree      = (LeftSpotLayout) getView().findViewById(R.id.wifi_test_help_step_three);

        mStepThree.setTextContent(R.string.smart_config_wifi_test_help_page_too_far_tip);
        mStepThree.setTextSize(16);
        mStepThree.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepThree.getText().setTextColor(getResources().getColor(R.color.gray_text));

        mStepFour       = (LeftSpotLayout) getView().findViewById(R.id.wifi_test_help_step_four);

        mStepFour.setTextContent(R.string.smart_config_wifi_test_help_page_not_support_5g_tip);
        mStepFour.setTextSize(16);
        mStepFour.getLeftSpot().setBackgroundResource(R.drawable.black_circle);
        mStepFour.getText().setTextColor(getResources().getColor(R.color.gray_text));
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    private void setListener()
    {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the button and the system back key behave the
                // same.
                onBackPressed();
            }
        });

        mReConfigButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard before popping three fragments in a row with
                // backToLastFragment.
                hideSoftInput();
                backToLastFragment();
                backToLastFragment();
                backToLastFragment();
            }
        });

    }

    public static String getClassName()
    {
        return TAG;
    }
}
