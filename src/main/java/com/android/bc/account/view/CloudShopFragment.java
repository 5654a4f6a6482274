package com.android.bc.account.view;

import android.os.Bundle;

import com.android.bc.component.BaseWebViewFragment;

/**
 * The cloud shop page (SHOP_URL_KEY, with SHOP_TITLE_KEY on its bar). Closing it returns to the
 * page that opened it, which reads the plan again when it shows.
 */
public class CloudShopFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            setWebViewTitle(bundle.getString("SHOP_TITLE_KEY"));
            loadWebViewWithURL(bundle.getString("SHOP_URL_KEY"));
        }
        setWebViewCloseListener(new WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }
}
