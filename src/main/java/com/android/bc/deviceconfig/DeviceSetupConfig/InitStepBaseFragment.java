package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.FileOutputStream;

/**
 * A page of the setup wizard: the wizard's navigation bar over the step's own layout, and the
 * ways a step moves on, reports a failure or blocks input while the device works.
 */
public abstract class InitStepBaseFragment extends InitStepRootFragment {
    private static final String TAG = "InitStepBaseFragment";
    private static final int PERMISSION_WRITE_STORAGE = 2;

    private View mBlockTouchView;

    /**
     * Finds the step's views and wires them; runs once the view exists.
     */
    protected abstract void init();

    protected abstract int getContainerLayoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_step_base_layout, container, false);
        inflater.inflate(getContainerLayoutRes(), (ViewGroup) view.findViewById(R.id.init_step_container), true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mBlockTouchView = view.findViewById(R.id.block_touch_view);
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.nav);
        mBCNavigationBar.setTitle(R.string.device_init_setup_wizard_title);
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        init();
    }

    /**
     * Back returns to the step before; on the first step it leaves the wizard.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            backToLastFragment();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        return super.onBackPressed();
    }

    protected void goNextPage() {
        ((InitDeviceActivity) getActivity()).goNextStep();
    }

    /**
     * "Step n/m" of this page, counted over the steps before the finish page.
     */
    protected String getCurrentStepString() {
        return ((InitDeviceActivity) getActivity()).getStepString(this);
    }

    /**
     * While the device works, a clear cover over the page swallows every touch.
     */
    protected void setIsBlockTouchEvent(boolean isBlock) {
        mBlockTouchView.setVisibility(isBlock ? View.VISIBLE : View.GONE);
    }

    /**
     * The step stays open for another try; the action leaves the wizard.
     */
    protected void showSetupFailed() {
        View view = getView();
        if (view == null) {
            Log.e(TAG, "(showSetupFailed) --- view is null");
            return;
        }
        Snackbar.make(view, R.string.common_operate_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.device_init_setup_wizard_exit_init, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).setActionTextColor(Utility.getResColor(R.color.common_blue_text)).show();
    }

    protected void requestWriteExternalStoragePermission() {
        PermissionUtils.requestPermission(this, PERMISSION_WRITE_STORAGE, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
                new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        if (requestCode == PERMISSION_WRITE_STORAGE) {
                            saveQrCodeToGallery();
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                    }
                });
    }

    /**
     * Saves the device's UID as a QR code picture among the captures, so the device can be added
     * on another phone by scanning it, then moves on whether or not it was saved.
     */
    protected void saveQrCodeToGallery() {
        String folder = GlobalApplication.getInstance().getAppUserCaptureFolder();
        String fileName = folder + Utility.formatFileName(mSelDevice.getDeviceName()) + "_"
                + mSelDevice.getDeviceUid() + ".png";
        boolean isSaved = false;
        try {
            Bitmap bitmap = EncodeHandler.createQRCode(mSelDevice.getDeviceUid(), (int) Utility.dip2px(240));
            Utility.ensureDirectoryExist(folder);
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "(saveQrCodeToGallery) --- " + e);
        }
        if (isSaved) {
            Utility.notifyFileSysUpdate(getContext(), fileName);
        } else {
            BCToast.showToast(getContext(), R.string.common_capture_failed);
        }
        goNextPage();
    }
}
