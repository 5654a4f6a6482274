/*
 * Lists up to four social links as SettingsItemLayout rows and opens the one tapped.
 * onActivityCreated looks up the rows, fills them, then registers this fragment as the one click
 * listener for the rows and the navigation back action. onClick tells the back button apart by
 * identity and dispatches everything else by view id. Each link first tries an app intent, and
 * falls back to a web intent if starting the first one throws.
 */
package com.android.bc.sysconfig.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sysconfig.SettingsItemLayout;

public class FollowFragment extends BCFragment implements View.OnClickListener{

    private BCNavigationBar mNav;
    private SettingsItemLayout mFacebookItem;
    private SettingsItemLayout mTwitterItem;
    private SettingsItemLayout mInstagramItem;
    private SettingsItemLayout mYoutubeItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        initViewData();
        setListener();
    }

    @Override
    public boolean onBackPressed() {
        // System back goes one fragment back, while the bar's back button goes to the bottom
        // fragment.
        backToLastFragment();
        return true;
    }

    private void initViewData() {
        // The right button is made invisible but still keeps its space in the bar.
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.setTitle(R.string.sidebar_follow_us_page_title);
        // Each row is hidden when its fixed link string is empty. Otherwise it gets its label and,
        // through setLeftIconImgRes, a visible left icon.
        if (TextUtils.isEmpty("https://www.facebook.com/vendor.example/")) {
            mFacebookItem.setVisibility(View.GONE);
        } else {
            mFacebookItem.setText("Facebook");
            mFacebookItem.setLeftIconImgRes(R.drawable.icon_facebook);
        }
        if (TextUtils.isEmpty("")) {
            mTwitterItem.setVisibility(View.GONE);
        } else {
            mTwitterItem.setText("Twitter");
            mTwitterItem.setLeftIconImgRes(R.drawable.icon_twitter);
        }
        if (TextUtils.isEmpty("https://www.instagram.com/vendor.example/")) {
            mInstagramItem.setVisibility(View.GONE);
        } else {
            mInstagramItem.setText("Instagram");
            mInstagramItem.setLeftIconImgRes(R.drawable.icon_instagram);
        }
        if (TextUtils.isEmpty("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")) {
            mYoutubeItem.setVisibility(View.GONE);
        } else {
            mYoutubeItem.setText("Youtube");
            mYoutubeItem.setLeftIconImgRes(R.drawable.icon_youtube);
        }
    }

    private void setListener() {
        // Hidden rows still get the listener, but GONE views receive no taps.
        mNav.setOnBackClickListener(this);
        mFacebookItem.setOnClickListener(this);
        mTwitterItem.setOnClickListener(this);
        mInstagramItem.setOnClickListener(this);
        mYoutubeItem.setOnClickListener(this);
    }

    private void findViews() {
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav_follow);
        mFacebookItem = (SettingsItemLayout)getView().findViewById(R.id.follow_facebook);

        mTwitterItem = (SettingsItemLayout)getView().findViewById(R.id.follow_twitter);
        mInstagramItem = (SettingsItemLayout)getView().findViewById(R.id.follow_instagram);
        mYoutubeItem = (SettingsItemLayout)getView().findViewById(R.id.follow_youtube);
    }

    @Override
    public void onClick(View view) {
        // A tap on the bar's left button goes to the bottom fragment; every other view goes to the
        // id dispatch.
        if (view == mNav.getLeftButton()) {
            backToBottomFragment();
        } else {
            gotoThirdAppByViewId(view.getId());
        }
    }

    /**
     * Picks an app intent and a web intent for the tapped row; an unknown id leaves both null, so
     * nothing starts.
     */
    private void gotoThirdAppByViewId(int id) {
        Intent intent = null;
        Intent webIntent = null;
        switch (id) {
            case R.id.follow_facebook:
                intent = OpenThirdAppHelper.getOpenFacebookIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenFacebookWebIntent(getContext());
                break;
            case R.id.follow_twitter:
                intent = OpenThirdAppHelper.getOpenTwitterIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenTwitterWebIntent(getContext());
                break;
            case R.id.follow_instagram:
                intent = OpenThirdAppHelper.getOpenInstagramIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenInstagramWebIntent(getContext());
                break;
            case R.id.follow_youtube:
                intent = OpenThirdAppHelper.getOpenYoutubeIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenYoutubeWebIntent(getContext());
                break;
            default:
                break;
        }
        // Only the app intent is checked for null. If starting it throws, for example
        // ActivityNotFoundException when no app handles it, the web intent is started instead.
        if (intent != null) {
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
                getActivity().startActivity(webIntent);
            }
        }
    }
}
