/*
 * Shows a mode's icon, its name, one row per camera and the overall result, inside a vertical
 * LinearLayout built from mode_detail_view. showView fills the header and then passes the ModeInfo
 * to notifyModeInfoChanged, which stores it and redraws the adapter's rows. updateOverallResult
 * reads that same stored ModeInfo, so it reflects whichever mode was set last. Retry clicks go to
 * a listener set from outside, and close clicks go to the delegate.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeResourceIndex;

/**
 * The mode being applied, in the device list's header: its icon and name, each camera's result
 * (ModeDetailRecyclerViewAdapter) and the overall result, with retry after a failure and a close
 * button that the delegate handles.
 */
public class ModeDetailView extends LinearLayout {

    public interface ModeDetailViewDelegate {
        void onCloseButtonClick();
    }

    private final ImageView mModeImage;
    private final TextView mModeName;
    private final TextView mResult;
    private final View mRetry;
    private final ModeDetailRecyclerViewAdapter mAdapter = new ModeDetailRecyclerViewAdapter();
    private ModeInfo mModeInfo;
    /**
     * May stay null; a close click then does nothing.
     */
    private ModeDetailViewDelegate mDelegate;

    public ModeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's views directly into this view, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.mode_detail_view, this, true);
        mModeImage = (ImageView) findViewById(R.id.mode_detail_image);
        mModeName = (TextView) findViewById(R.id.mode_detail_name);
        mResult = (TextView) findViewById(R.id.mode_detail_result);
        mRetry = findViewById(R.id.mode_detail_retry);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mode_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.mode_detail_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onCloseButtonClick();
                }
            }
        });
    }

    public void setDetailViewDelegate(ModeDetailViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRetryOnClickListener(OnClickListener listener) {
        mRetry.setOnClickListener(listener);
    }

    public void showView(ModeInfo modeInfo) {
        setVisibility(VISIBLE);
        // The mode's image index must lie inside ModeResourceIndex.modeImageResources, or the
        // array access throws.
        mModeImage.setImageResource(ModeResourceIndex.modeImageResources[modeInfo.getImageResIndex()]);
        mModeName.setText(modeInfo.getModeName());
        // The mode is stored before updateOverallResult, so the result text reads this mode's
        // state and not the previous one's.
        notifyModeInfoChanged(modeInfo);
        updateOverallResult();
    }

    public void notifyModeInfoChanged(ModeInfo modeInfo) {
        // Kept for updateOverallResult, which reads its load state.
        mModeInfo = modeInfo;
        mAdapter.setModeInfo(modeInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the mode's load state: 1 applying, 2 all cameras took it, 3 some failed (with retry);
     * idle (0) shows nothing.
     */
    public void updateOverallResult() {
        // A null mode counts as idle, so the text is cleared and retry is hidden.
        int state = mModeInfo == null ? 0 : mModeInfo.getLoadState();
        // Retry appears only for state 3; any other value, including an unknown one, hides it.
        mRetry.setVisibility(3 == state ? VISIBLE : GONE);
        switch (state) {
            case 1:
                mResult.setText(R.string.mode_detail_applying);
                break;
            case 2:
                mResult.setText(R.string.mode_detail_succeeded);
                break;
            case 3:
                mResult.setText(R.string.mode_detail_failed);
                break;
            default:
                mResult.setText("");
                break;
        }
    }

    /**
     * The header was bound again: its rows are redrawn from the mode.
     */
    public void reloadView() {
        // Only the adapter is refreshed; the icon, the name and the result text keep what showView
        // set.
        mAdapter.notifyDataSetChanged();
    }
}
