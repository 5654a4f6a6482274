package com.android.bc;

import com.android.bc.info.ProductRelatedInfo;

/**
 * The support centre: the product's help page, titled with the "TITLE_NAME" extra (the side menu
 * item that opened it).
 */
public class SupportCentreActivity extends WebViewActivity {

    @Override
    protected String getPageUrl() {
        return ProductRelatedInfo.HELP_URL;
    }

    @Override
    protected String getPageTitle() {
        String title = getIntent().getStringExtra("TITLE_NAME");
        return title == null ? getString(R.string.common_view_help) : title;
    }
}
