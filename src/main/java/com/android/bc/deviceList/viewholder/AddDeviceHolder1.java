/*
 * Binds an add-device row with a name, an optional error line and an add button whose look, text,
 * spinner and click target follow the item's add status. Only the enabled and upgrade statuses get
 * a click listener and the item stored as the button's tag; every other status clears both to
 * null. Views are found once in the constructor, and each status case clears or starts the
 * progress animation so a reused row does not keep spinning.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.util.Utility;

public class AddDeviceHolder1 extends AbsViewHolder<AddDeviceItem1> {
    private TextView mTvName;
    private TextView mTvError;
    private TextView mTvAdd;
    private ImageView mIconAddDevice;
    private ImageView mImProgress;
    private View mMask;

    public AddDeviceHolder1(View itemView) {
        super(itemView);
        findViews(itemView);
    }
    @Override
    public void bindViewData(AddDeviceItem1 data) {
        setAddButton(data);
        mTvName.setText(data.getName());
        // A null or empty error hides the error line; otherwise the line is shown with the item's
        // text.
        boolean showError = !TextUtils.isEmpty(data.getError());
        mTvError.setVisibility(showError?View.VISIBLE:View.GONE);
        if(showError){
            mTvError.setText(data.getError());
        }
    }

    private void setAddButton(AddDeviceItem1 data) {
        // Unknown statuses fall to default and leave the button styling as the previous bind left
        // it.
        switch (data.getAddStatus()){
            case AddDeviceItem1.ADD_STATUS_ENABLE:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setTextColor(Utility.getResColor(R.color.white));
                mTvAdd.setText(R.string.add_device_page_add_by_ip);
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.clearAnimation();
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_DISABLE:
                mTvAdd.setBackgroundResource(R.drawable.home_pir_boder);
                mTvAdd.setTextColor(Utility.getResColor(R.color.preset_number_bg_color));
                mTvAdd.setText(Utility.getResString(R.string.common_add));
                mImProgress.clearAnimation();
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_ADDED:
                // A fully transparent color removes the button background for the added and
                // upgrade states.
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getResColor(R.color.black_level_one_333333));
                mTvAdd.setText(Utility.getResString(R.string.common_added));
                mImProgress.clearAnimation();
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_UPGADE:
                mTvAdd.setBackgroundColor(Color.parseColor("#00000000"));
                mTvAdd.setTextColor(Utility.getResColor(R.color.common_blue_text));
                mTvAdd.setText(R.string.common_view_upgrade_button);
                mImProgress.clearAnimation();
                mImProgress.setVisibility(View.GONE);
                break;
            case AddDeviceItem1.ADD_STATUS_PROGRESS:
                // While adding, the button text is blanked so only the rotating progress image
                // shows over the filled background; the text color is not changed here.
                mTvAdd.setBackgroundResource(R.drawable.home_pir_div);
                mTvAdd.setText("");
                mImProgress.setVisibility(View.VISIBLE);
                RotateAnimation rotateAnimation = Utility.getRotateProgressAnimation();
                mImProgress.startAnimation(rotateAnimation);
                break;
            default:
                break;
        }

        // The mask covers the row only in the disabled status.
        mMask.setVisibility(AddDeviceItem1.ADD_STATUS_DISABLE == data.getAddStatus()? View.VISIBLE:View.GONE);
        boolean setLisenter = data.getAddStatus() == AddDeviceItem1.ADD_STATUS_ENABLE||data.getAddStatus() == AddDeviceItem1.ADD_STATUS_UPGADE;
        mTvAdd.setOnClickListener(setLisenter?data.getLisenter():null);
        mTvAdd.setTag(setLisenter?data:null);
    }

    private void findViews(View itemView) {
        mIconAddDevice = (ImageView) itemView.findViewById(R.id.icon_add_device);
        mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        mTvError = (TextView) itemView.findViewById(R.id.tv_error);
        mTvAdd = (TextView) itemView.findViewById(R.id.tv_add);
        mImProgress = (ImageView) itemView.findViewById(R.id.im_progress);
        mMask = itemView.findViewById(R.id.mask);
    }

    @Override
    public void bindViewData(AddDeviceItem1 data, Payload payload) {

    }
}
