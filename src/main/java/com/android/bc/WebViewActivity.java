package com.android.bc;

import android.os.Bundle;

import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;

/**
 * Shows one web page full screen in a BaseWebViewFragment. Callers pass the page address under
 * "WebViewActivity_URL_KEY" and the bar's title under "WebViewActivity_TITLE_KEY", the title as a
 * string or as a string resource id.
 */
public class WebViewActivity extends BaseActivity {
    private BaseWebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        mWebViewFragment = new BaseWebViewFragment();
        mWebViewFragment.setWebViewTitle(getPageTitle());
        mWebViewFragment.loadWebViewWithURL(getPageUrl());
        mWebViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                finish();
            }
        });
        BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.activity_fragment_container, mWebViewFragment);
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra(BaseWebViewFragment.WEB_URL_KEY);
    }

    protected String getPageTitle() {
        Object title = getIntent().getExtras() == null ? null : getIntent().getExtras().get(BaseWebViewFragment.WEB_TITLE_KEY);
        if (title instanceof Integer) {
            return getString((Integer) title);
        }
        return title == null ? "" : title.toString();
    }

    /**
     * The page is the bottom screen, so Back steps back through the web history first and closes
     * the activity when there is none.
     */
    @Override
    protected boolean onBottomPageBackPressed() {
        return mWebViewFragment.onBackPressed();
    }
}
