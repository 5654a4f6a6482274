/*
 * Builds the about screen of the settings, made of a navigation bar and rows for app version,
 * about, follow, system status, terms and policy. onActivityCreated runs findViews, which ends by
 * filling the rows through initViews. It then runs setListener, which wires row taps to
 * sub-screens and registers a callback that keeps the version row's red dot in step with the
 * application's new-version flag. That callback is removed when the view is destroyed, and every
 * callback for the command is removed when the fragment is destroyed. Rows whose configured link
 * is empty are hidden.
 */
package com.android.bc.sysconfig.about;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

public class AboutFragment extends BCFragment {
    private static String TAG = "SettingsFragment";
    private ViewGroup mNavigationLayout;
    private Button mLeftButton;
    private Button mRightButton;
    private TextView mTitle;
    
    private SettingsItemLayout mTermsLayout;
    private SettingsItemLayout mPolicyLayout;
    private SettingsItemLayout mAppUpgradeLayout;
    private SettingsItemLayout mDiagnoseItem;
    private SettingsItemLayout mAboutItem;
    private SettingsItemLayout mFollowItemLayout;

    /**
     * Registered with UIHandler in setListener and kept so that onDestroyView can remove this same
     * instance.
     */
    private BaseStateChangeCallback mUpdateCallback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_about_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, because it assigns the row fields that setListener
        // dereferences.
        findViews();
        setListener();
        return;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        return;
    }
    
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback added in setListener, whose body refers to this view's version
        // row.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mUpdateCallback);
    }
    
    private void findViews() {
        mAppUpgradeLayout = (SettingsItemLayout) getView().findViewById(R.id.app_version_item_layout);
        mAboutItem = (SettingsItemLayout) getView().findViewById(R.id.about_item_layout);
        // The about row is shown only when the about link constant is non-empty.
        if (TextUtils.isEmpty(ProductRelatedInfo.ABOUT_URL)) {
            mAboutItem.setVisibility(View.GONE);
        } else {
            mAboutItem.setVisibility(View.VISIBLE);
        }
        mFollowItemLayout = (SettingsItemLayout) getView().findViewById(R.id.follow_item_layout);
        // The follow row is hidden only when all four checked strings are empty; any non-empty one
        // keeps it visible.
        if (TextUtils.isEmpty(ProductRelatedInfo.FOLLOW_US_FACEBOOK_WEB_URL) &&
                TextUtils.isEmpty("") &&
                TextUtils.isEmpty("https://vendor.example/instagram/") &&
                TextUtils.isEmpty("https://vendor.example/youtube/")) {
            mFollowItemLayout.setVisibility(View.GONE);
        } else {
            mFollowItemLayout.setVisibility(View.VISIBLE);
        }
        mDiagnoseItem = (SettingsItemLayout) getView().findViewById(R.id.diagnosis_item_layout);
        mTermsLayout = (SettingsItemLayout) getView().findViewById(R.id.terms_item_layout);
        mPolicyLayout = (SettingsItemLayout) getView().findViewById(R.id.policy_item_layout);
        mNavigationLayout = (ViewGroup) getView().findViewById(R.id.about_navigation_bar);
        mLeftButton = (Button) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);
        // This screen has no right-hand action, so the button is made invisible but keeps its
        // space in the bar.
        mRightButton.setVisibility(View.INVISIBLE);
        mLeftButton.setVisibility(View.VISIBLE);
        // initViews uses every field assigned above, so this call has to stay at the end.
        initViews();
        return;
    }

    public void initViews() {
        mTitle.setText(R.string.sidebar_about_page_title);
        
        mAppUpgradeLayout.setText(R.string.sidebar_about_page_app_version_item);
        // Reads this app's own version name. If the lookup throws, the stack trace is printed and
        // the end text is hidden instead of being shown empty.
        String pacageagename = getContext().getPackageName();
        try {
            PackageInfo packInfo = getContext().getPackageManager().getPackageInfo(pacageagename, 0);
            String versionName = packInfo.versionName;
            mAppUpgradeLayout.setEndText(versionName);
            mAppUpgradeLayout.showEndText();
        } catch (Exception e) {
            e.printStackTrace();
            mAppUpgradeLayout.hideEndText();
        }
        // The red dot starts from the application-wide flag; later changes arrive through
        // mUpdateCallback.
        boolean isHasnewVersion = GlobalApplication.getInstance().getIsHasNewVersionInSettings();
        if(isHasnewVersion){
            mAppUpgradeLayout.showRedDot();
        }else{
            mAppUpgradeLayout.hideRedDot();
        }
        mAboutItem.setText(R.string.sidebar_about_page_app_about_us_item);
        mFollowItemLayout.setText(R.string.sidebar_about_page_app_follow_us_item);
        mDiagnoseItem.setText(R.string.settings_help_system_status_item_label);
        boolean hasTerms = !TextUtils.isEmpty(ProductRelatedInfo.TERMS_URL);
        boolean hasPolicy = !TextUtils.isEmpty(ProductRelatedInfo.POLICY_URL);
        // Four cases: with both links both rows are labelled, with one link the other row is
        // hidden, and with no links both are hidden. Hidden rows keep their click listeners, but
        // GONE views cannot be tapped.
        if (hasTerms && hasPolicy) {
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);
        } else if (hasPolicy) {
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);
        } else if (hasTerms) {
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setVisibility(View.GONE);
        } else {
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setVisibility(View.GONE);
        }

        // The back arrow finishes the whole host activity instead of returning to an earlier
        // fragment.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutFragment.this.getActivity().finish();
            }
        });
        return;
    }

    private void setListener() {
        mAppUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUpgradeFragment();
            }
        });

        mDiagnoseItem.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gotoDiagnoseFragment();
             }
        });

        mAboutItem.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 gotoAboutFragment();
             }
        });

        mFollowItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh FollowFragment rather than reusing one.
                goToSubFragment(new FollowFragment());
            }
        });

       mTermsLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gotoTermsFragment();
           }
       });

       mPolicyLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gotoPolicyFragment();
           }
       });

        // Re-reads the global flag on each notification and ignores callbackObj, so the dot always
        // shows the current state.
        mUpdateCallback = new BaseStateChangeCallback() {
            @Override
            public void onStateChange(Object callbackObj) {
                boolean isHasNewVersion = GlobalApplication.getInstance().getIsHasNewVersionInSettings();
                if(isHasNewVersion){
                    mAppUpgradeLayout.showRedDot();
                } else {
                    mAppUpgradeLayout.hideRedDot();
                }
            }
        };
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mUpdateCallback);
    }

    @Override
    public void onDestroy() {
        // Removes every callback registered for this command, not only this fragment's own.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        super.onDestroy();
    }

    public void gotoUpgradeFragment() {
        AppUpgradeFragment appUpgradeFragment = new AppUpgradeFragment();
        goToSubFragment(appUpgradeFragment);
    }

    public void gotoDiagnoseFragment() {
        DiagnoseFragment detailFragment = new DiagnoseFragment();
        goToSubFragment(detailFragment);
    }

    public void gotoHelpFragment() {
        // Each web row follows the same order: push a new BaseWebViewFragment, then set its title
        // and URL, and finally a close listener that returns to the previous fragment.
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.help_page_title));
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.HELP_URL);
        webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    public void gotoAboutFragment() {
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.sidebar_about_page_app_about_us_item));
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.ABOUT_URL);
        webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    public void gotoTermsFragment() {
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_terms_item_label));
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.TERMS_URL);
        webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    public void gotoPolicyFragment() {
        BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
        goToSubFragment(webViewFragment);
        webViewFragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
        webViewFragment.loadWebViewWithURL(ProductRelatedInfo.POLICY_URL);
        webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }
}
