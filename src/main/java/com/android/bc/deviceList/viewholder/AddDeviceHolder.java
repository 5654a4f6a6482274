/*
 * Binds one selectable device row in the add-device list, mapping the item's background status and
 * bind status to icon, colors, check image, update label and bind-status text. Views are looked up
 * once in the constructor and reused across items, so each bind resets state a previous item may
 * have left behind: it clears the check animation and restores the default icon and colors first.
 * The payload bind does nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.util.Utility;

public class AddDeviceHolder extends AbsViewHolder<AddDeviceItem> {
    /**
     * The whole row view, whose background marks the selected state.
     */
    private final View mContainer;
    private TextView mTvDeviceName;
    private TextView mTvBindStatus;
    private ImageView mImCheck;
    private TextView mTvUpdate;
    private View mImCheked;
    private ImageView mImIcon;
    private TextView mTVChosen;
    public AddDeviceHolder(View itemView) {
        super(itemView);
        mContainer = itemView;
        findViews(itemView);
    }

    private void findViews(View view) {
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        mTvBindStatus = (TextView) view.findViewById(R.id.tv_bind_status);
        mImCheck = (ImageView) view.findViewById(R.id.im_check);
        mTvUpdate = (TextView) view.findViewById(R.id.tv_update);
        mImIcon = (ImageView) view.findViewById(R.id.icon_add_device);
        mTVChosen = (TextView)view.findViewById(R.id.tv_chosen);
        mImCheked = view.findViewById(R.id.im_checked);
    }

    @Override
    public void bindViewData(AddDeviceItem data) {
        //name
        mTvDeviceName.setText(data.getDeviceName());
        // Clears a spinner left running from an earlier loading item; only the loading case below
        // starts it again.
        mImCheck.clearAnimation();
        // The checked mark is hidden for every background status except success, which turns it
        // back on in the switch.
        if(data.getBgStatus() != AddDeviceItem.BG_STATUS_SUCCESS){
            mImCheked.setVisibility(View.GONE);
        }
        // Restores the normal icon and dark text for any row that is not bound. The bound case
        // below greys them, and a reused view would otherwise keep the grey.
        if(data.getBindStatus() != AddDeviceItem.BIND_STATUS_BINDED){
            mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon);
            mTvBindStatus.setTextColor(Utility.getResColor(R.color.black_level_one_333333));
            mTvDeviceName.setTextColor(Utility.getResColor(R.color.black_level_one_333333));
        }
        // Background status picks the container background and which of the update label, check
        // image and checked mark show. In the normal status the bind status further chooses
        // between the update label, a linked mark or an empty selection circle.
        switch (data.getBgStatus()){
            case AddDeviceItem.BG_STATUS_NORMAL:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                if(data.getBindStatus() == AddDeviceItem.BIND_STATUS_UPGRADE){
                    mTvUpdate.setVisibility(View.VISIBLE);
                    mImCheck.setVisibility(View.GONE);
                }else if(data.getBindStatus() == AddDeviceItem.BIND_STATUS_BINDED){
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.cloud_adddevice_linked);
                    mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon_error);
                    mTvBindStatus.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                    mTvDeviceName.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                }else {
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.common_unselected);
                }
                break;
            case AddDeviceItem.BG_STATUS_SUCCESS:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.GONE);
                mImCheked.setVisibility(View.VISIBLE);
                // This hides the bind-status text, but the second switch runs afterwards and shows
                // it again for the fail and bound statuses.
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case AddDeviceItem.BG_STATUS_SELECTED:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.select_video_sel);
                break;
            case AddDeviceItem.BG_STATUS_SELECTED_LOADING:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.progress_black);
                // The spinner started here keeps running until a later bind clears it at the top
                // of this method.
                mImCheck.startAnimation(Utility.getRotateProgressAnimation());
            default:
                break;
        }
        //status
        switch (data.getBindStatus()){
            case AddDeviceItem.BIND_STATUS_NONE:
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case AddDeviceItem.BIND_STATUS_FAIL:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.cloud_store_settings_page_bind_failed));
                break;
            case AddDeviceItem.BIND_STATUS_UPGRADE:
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case AddDeviceItem.BIND_STATUS_BINDED:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.cloud_store_settings_page_current_bind_account));
                break;
            default:
                break;
        }
        mTVChosen.setText(data.getChosenText());
    }

    @Override
    public void bindViewData(AddDeviceItem data, Payload payload) {

    }
}
