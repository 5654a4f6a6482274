package com.android.bc.sysconfig.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;

import java.io.File;

/**
 * Storage page
 */

public class StorageFragment extends BCFragment {
    private static final String TAG = "StorageFragment";
    private BCNavigationBar mBCNavigationBar;
    protected Button mLeftButton;

    private TextView mCaptureRecordPathItem;
    private TextView mDownloadPathItem;
    private View mClearButton;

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
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.help_config_storage_page_title);

        mCaptureRecordPathItem = (TextView) getView().findViewById(R.id.capture_record_path_text);
        // No separator is inserted, so the base path must already end in one. For example, "/a/b/"
        // gives "/a/b/capture/".
        mCaptureRecordPathItem.setText(AppClient.getShowingPath() + "capture/");
        // Both path rows are display only and get no click handler.
        mCaptureRecordPathItem.setOnClickListener(null);

        mDownloadPathItem = (TextView) getView().findViewById(R.id.download_path_text);
        mDownloadPathItem.setText(AppClient.getShowingPath() + "download/");
        mDownloadPathItem.setOnClickListener(null);

        mClearButton = getView().findViewById(R.id.clear_captures_button);

        setListener();
    }

    private void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button goes through onBackPressed, so the on-screen and system back
                // actions follow the same path.
                onBackPressed();
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BCDialogBuilder(getContext())
                        .setMessage(R.string.storage_clear_captures_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCaptures();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create().show();
            }
        });
    }

    /**
     * Deletes the snapshots and the recordings made in live view and playback; the folders stay
     * for the next ones, and downloads are left alone.
     */
    private void clearCaptures() {
        GlobalApplication app = GlobalApplication.getInstance();
        for (String folder : new String[]{app.getAppUserCaptureFolder(), app.getAppRecordFolder()}) {
            File[] files = new File(folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to mark the back press as handled once the previous fragment is restored.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
