/*
 * Final wizard step, showing a closing tip and a toggle for saving the device's QR code to the
 * gallery. The Next button reads the toggle: when selected, it saves the code or requests storage
 * permission first, and when cleared, it moves to the next page. Devices with an empty UID hide
 * the toggle row and clear the toggle, so Next always moves on for them.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

public class InitFinishFragment extends InitStepBaseFragment {
    private BCLoadButton mNextBtn;
    private TextView mTipTv;
    private ImageView mSelectSaveQrCodeButton;
    private LinearLayout mSaveQrCodeLayout;

    @Override
    protected void init() {
        View view = getView();
        mNextBtn = (BCLoadButton) view.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the saving branch, this listener never calls goNextPage itself: it either
                // saves once the permission check passes or requests write permission.
                if (mSelectSaveQrCodeButton.isSelected()) {
                    if (PermissionUtils.checkPermission(getContext(), 2)) {
                        saveQrCodeToGallery();
                    } else {
                        requestWriteExternalStoragePermission();
                    }
                } else {
                    goNextPage();
                }
            }
        });

        mTipTv = (TextView) view.findViewById(R.id.tip_tv);
        mSelectSaveQrCodeButton = (ImageView) view.findViewById(R.id.save_qr_code_select_imageView);
        mSaveQrCodeLayout = (LinearLayout) view.findViewById(R.id.save_qr_code_layout);

        mTipTv.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_finish_tip),
                Utility.getResString(R.string.device_init_setup_wizard_device_settings_title)));

        // Saving is selected by default, and each tap on the image flips the selection.
        mSelectSaveQrCodeButton.setSelected(true);
        mSelectSaveQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectSaveQrCodeButton.setSelected(!mSelectSaveQrCodeButton.isSelected());
            }
        });

        // Devices without a UID don't offer saving the QR code to the gallery
        if (TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            mSaveQrCodeLayout.setVisibility(View.GONE);
            // Clearing the hidden toggle sends the Next button straight to goNextPage.
            mSelectSaveQrCodeButton.setSelected(false);
        } else {
            mSaveQrCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_finish_page;
    }
}
