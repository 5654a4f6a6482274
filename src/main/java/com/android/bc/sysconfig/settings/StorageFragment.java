/*
 * Shows a read-only storage page. After the layout is inflated, findViews sets up the navigation
 * bar and fills two text rows with the capture and download folders, each built by appending a
 * subfolder name to AppClient.getShowingPath(). The left navigation button and the back key both
 * call onBackPressed, which ends in backToLastFragment and returns to the previous page.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.info.AppClient;

/**
 * Storage page
 */

public class StorageFragment extends BCFragment {
    private static final String TAG = "StorageFragment";
    private BCNavigationBar mBCNavigationBar;
    protected Button mLeftButton;

    private TextView mCaptureRecordPathItem;
    private TextView mDownloadPathItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.storage_path_page_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    public void findViews() {
        mBCNavigationBar = (BCNavigationBar) getView().findViewById(R.id.navigation_bar);
        mLeftButton = mBCNavigationBar.getLeftButton();
        // The page has no right-hand action, so that button is removed from the layout.
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.help_config_storage_page_title);

        mCaptureRecordPathItem = (TextView) getView().findViewById(R.id.capture_record_path_text);
        // The suffix is appended as is, with no separator inserted.
        mCaptureRecordPathItem.setText(AppClient.getShowingPath() + "capture/");
        // Clearing the listeners leaves the path rows as plain text that does nothing when tapped.
        mCaptureRecordPathItem.setOnClickListener(null);

        mDownloadPathItem = (TextView) getView().findViewById(R.id.download_path_text);
        mDownloadPathItem.setText(AppClient.getShowingPath() + "download/");
        mDownloadPathItem.setOnClickListener(null);

        setListener();
    }

    private void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the button and the back key take the same path.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to mark the back press as handled once the previous fragment has been
        // restored.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
