/*
 * Renames one cloud video: the current name from the arguments fills an edit box, and the
 * navigation bar's right button sends the trimmed text as the new title. The request is a PUT with
 * a JSON body, addressed by mFileId and sent with token headers. On success, every entry with that
 * id in the list the fetcher returns gets the new title, and the page closes. On failure a toast
 * shows and the page stays. Only one request is alive at a time, and going back cancels it.
 */
package com.android.bc.CloudStorage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Renames one cloud video (FILE_ID, VIDEO_NAME in the arguments). Once the cloud has taken the
 * new title, the entry in the caller's list gets it too, so the list shows it without a reload.
 */
public class RenameVideoFragment extends BCFragment {
    private BCNavigationBar mNav;
    private EditText mEdtName;
    /**
     * Optional; without it the rename still reaches the cloud, but no local list is updated.
     */
    private CloudVideoListFetcher mCloudVideoListFetcher;
    /**
     * The request in flight, kept so it can be cancelled by a new rename or by going back.
     */
    private PostJsonRequest mRenameRequest;
    private long mFileId;
    /**
     * Kept outside the request so the delegate, which is shared by every request, knows which
     * title was sent.
     */
    private String mRenameTitle;

    public interface CloudVideoListFetcher {
        List<CloudVideoInfo> getCloudVideoInfoList();
    }

    public void setCloudVideoListFetcher(CloudVideoListFetcher cloudVideoListFetcher) {
        mCloudVideoListFetcher = cloudVideoListFetcher;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rename_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdtName = (EditText) view.findViewById(R.id.edt_video_name);
        if (getArguments() != null) {
            // getLong gives 0 when the key is missing.
            mFileId = getArguments().getLong("FILE_ID");
            mEdtName.setText(getArguments().getString("VIDEO_NAME"));
        }
        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mNav.setTitle(R.string.res_rename);
        mNav.showEditPageBarMode();
        mNav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNav.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename(mEdtName.getText().toString().trim());
            }
        });
    }

    private void rename(final String title) {
        // A name that is empty after trimming is rejected before any request is made.
        if (TextUtils.isEmpty(title)) {
            Utility.showToast(R.string.common_view_string_cannot_be_blank);
            return;
        }
        // Cancels the previous request, so a second tap replaces the first.
        if (mRenameRequest != null) {
            mRenameRequest.cancelTask();
        }
        mRenameRequest = new PostJsonRequest() {
            @Override
            protected String getJson() {
                // Gson's JsonObject escapes the title, so quotes or backslashes in it keep the
                // body valid JSON.
                JsonObject json = new JsonObject();
                json.addProperty("title", title);
                return json.toString();
            }

            @Override
            protected String getMethod() {
                return "PUT";
            }

            @Override
            protected String getUrl() {
                // The video is addressed by mFileId in the path.
                return "https://apis.cloud.example/v1.0/videos/" + mFileId + "/";
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }

            @Override
            protected Delegate getDelegate() {
                return mRenameDelegate;
            }
        };
        // Set before sending so the title is in place when the delegate's callback runs.
        mRenameTitle = title;
        mRenameRequest.sendRequestAsync();
        // The progress keeps showing until onConfirm or onReject stops it.
        mNav.showProgress();
    }

    private final PostJsonRequest.Delegate mRenameDelegate = new PostJsonRequest.Delegate() {
        @Override
        public void onConfirm(String response) {
            mNav.stopProgress();
            String title = mRenameTitle;
            if (mCloudVideoListFetcher != null && mCloudVideoListFetcher.getCloudVideoInfoList() != null) {
                for (CloudVideoInfo info : mCloudVideoListFetcher.getCloudVideoInfoList()) {
                    // The null check guards the unboxing in ==; every entry with a matching id is
                    // updated, not just the first.
                    if (info.id != null && info.id == mFileId) {
                        info.title = title;
                    }
                }
            }
            // Goes back the same way a back press does, which also hides the keyboard.
            onBackPressed();
        }

        @Override
        public void onReject(int errorCode, String message) {
            mNav.stopProgress();
            // The page stays open with the typed name, so the user can try again.
            Utility.showToast(R.string.common_operate_failed);
        }
    };

    @Override
    public boolean onBackPressed() {
        // Cancels any request still under way before the page closes.
        if (mRenameRequest != null) {
            mRenameRequest.cancelTask();
        }
        hideSoftInput();
        backToLastFragment();
        // true tells the caller the back press was handled here.
        return true;
    }
}
