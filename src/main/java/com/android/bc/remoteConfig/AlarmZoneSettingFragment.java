/*
 * Loads the channel's motion area on entry and keeps an editable copy in mArea. The inner grid
 * view draws and changes that copy on touch, and the select-all and clear buttons fill it. Save
 * clones mArea into mPendingArea and sends it; onSaved copies it back into the channel's stored
 * array, so the stored grid changes only after the device answers. mChannel and mDevice are set in
 * callGetDataOnEnterPage, and later loads, saves and callbacks use them.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

/**
 * The part of the picture where motion raises an alarm. The channel's motion area is a grid of
 * cells, row by row, AREA_COLUMNS to a row, 1 where motion is watched. Cells are marked by
 * tapping or dragging; save sends the whole grid, and the channel keeps it once the device
 * confirms.
 */
public class AlarmZoneSettingFragment extends BaseRemoteLoadFragment implements View.OnClickListener {

    /**
     * Cells per row. The row count is the area's length divided by this, so a 256-byte area gives
     * 16 rows, and bytes past the last full row are neither drawn nor touched.
     */
    public static final int AREA_COLUMNS = 16;

    private Channel mChannel;
    private Device mDevice;
    private byte[] mArea;
    private ZoneGridView mGridView;

    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mChannel.remoteGetMotionAreaJni();
        }
    };

    /** The grid being sent; the channel keeps it once the device confirms. */
    private byte[] mPendingArea;

    private final SaveCommand mSetCallback = new SaveCommand(true) {
        @Override
        public int sendCommand() {
            return mChannel.remoteSetMotionAreaJni(mPendingArea);
        }

        @Override
        protected void onSaved() {
            byte[] stored = mChannel.getChannelRemoteManager().getMotionArea();
            // The copy goes into the stored array in place and stops at the shorter length, so a
            // stored array of a different size is not resized and keeps its tail.
            System.arraycopy(mPendingArea, 0, stored, 0, Math.min(mPendingArea.length, stored.length));
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.alarm_zone_setting_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_settings_alarm_area_page_title;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mGridView = new ZoneGridView(getContext());
        ((ViewGroup) view.findViewById(R.id.alarm_zone_grid_container)).addView(mGridView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.alarm_zone_select_all).setOnClickListener(this);
        view.findViewById(R.id.alarm_zone_clear).setOnClickListener(this);
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void callGetDataOnEnterPage() {
        mChannel = getGlobalSelChannel();
        mDevice = mChannel.getDevice();
        loadFromDevice(mDevice, BC_CMD_E.E_BC_CMD_GET_MOTION_AREA, mChannel, mGetCallback);
    }

    /**
     * Edits start from a copy of the channel's stored grid.
     */
    @Override
    protected void refreshDataAndItems() {
        byte[] stored = mChannel.getChannelRemoteManager().getMotionArea();
        // With no stored grid, mArea stays null: the grid draws nothing, and clicks and save
        // return at once.
        if (stored == null) {
            return;
        }
        // Cloned so taps and the buttons edit only mArea; the stored grid changes only in onSaved.
        mArea = stored.clone();
        mGridView.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (mArea == null) {
            return;
        }
        // Select all sets each cell to 1. Clear, the only other button registered here, sets each
        // cell to 0.
        byte value = (byte) (v.getId() == R.id.alarm_zone_select_all ? 1 : 0);
        for (int i = 0; i < mArea.length; i++) {
            mArea[i] = value;
        }
        mGridView.invalidate();
    }

    private void save() {
        if (mArea == null) {
            return;
        }
        // Without admin rights nothing is sent, and the failure toast shows the permission
        // message.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }
        // Cloned so edits made while the command is pending don't change what is sent or what
        // onSaved stores.
        mPendingArea = mArea.clone();
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_MOTION_AREA, mChannel, mSetCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Draws mArea as a grid; a touch flips the first cell and paints every cell dragged over with
     * that same value.
     */
    private class ZoneGridView extends View {
        private final Paint mCellPaint = new Paint();
        private final Paint mLinePaint = new Paint();
        /**
         * The value is chosen on ACTION_DOWN and kept for the rest of the gesture. A drag that
         * starts on a marked cell clears cells, and one that starts on an empty cell marks them.
         */
        private byte mPaintValue;

        ZoneGridView(Context context) {
            super(context);
            setBackgroundColor(Color.DKGRAY);
            mCellPaint.setColor(Utility.getResColor(R.color.alarm_zone_cell_on));
            mLinePaint.setColor(Utility.getResColor(R.color.alarm_zone_grid_line));
        }

        private int getRows() {
            return mArea == null ? 0 : mArea.length / AREA_COLUMNS;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int rows = getRows();
            if (rows == 0) {
                return;
            }
            // Cell sizes are floats, so a 500-pixel width gives 31.25-pixel columns and the grid
            // reaches the right edge without rounding gaps.
            float cellW = (float) getWidth() / AREA_COLUMNS;
            float cellH = (float) getHeight() / rows;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < AREA_COLUMNS; c++) {
                    if (mArea[r * AREA_COLUMNS + c] == 1) {
                        canvas.drawRect(c * cellW, r * cellH, (c + 1) * cellW, (r + 1) * cellH, mCellPaint);
                    }
                }
            }
            // Lines are drawn after the cells so they stay visible over marked cells; the outer
            // border is left to the view's edges.
            for (int c = 1; c < AREA_COLUMNS; c++) {
                canvas.drawLine(c * cellW, 0, c * cellW, getHeight(), mLinePaint);
            }
            for (int r = 1; r < rows; r++) {
                canvas.drawLine(0, r * cellH, getWidth(), r * cellH, mLinePaint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int rows = getRows();
            if (rows == 0 || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // Maps the touch point to a cell by truncation: on a 320-pixel-wide view, x = 100
            // gives 100 * 16 / 320 = 5, the sixth column.
            int c = (int) (event.getX() * AREA_COLUMNS / getWidth());
            int r = (int) (event.getY() * rows / getHeight());
            // A point outside the grid still returns true, so the view keeps receiving the rest of
            // the drag.
            if (c < 0 || c >= AREA_COLUMNS || r < 0 || r >= rows) {
                return true;
            }
            int index = r * AREA_COLUMNS + c;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPaintValue = (byte) (mArea[index] == 1 ? 0 : 1);
            }
            // Only a cell whose value actually changes triggers a redraw, so dragging across cells
            // already set causes no redraw.
            if (mArea[index] != mPaintValue) {
                mArea[index] = mPaintValue;
                invalidate();
            }
            return true;
        }
    }
}
