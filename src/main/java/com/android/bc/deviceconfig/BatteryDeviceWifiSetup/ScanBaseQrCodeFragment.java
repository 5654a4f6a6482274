/*
 * Renders the string under SCAN_CODE_STRING_KEY as a QR code sized to its image view. While the
 * fragment is visible, it sets window brightness to 0.33 and restores the saved value when hidden.
 * "Hear" opens OnConnectFragment with the incoming TYPE, or TYPE_BASE when TYPE is 0 or absent.
 * "Not hear" shows QRCodeNotMatchDialog but is hidden when TYPE is 0, and tapping the code opens a
 * DemonstrateDialog with a freshly generated bitmap.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.DemonstrateDialog;
import com.google.zxing.WriterException;

public class ScanBaseQrCodeFragment extends BCFragment {

    /**
     * Argument key for the text encoded into the QR code; it is read again on every resume and on
     * every tap of the image.
     */
    public static final String SCAN_CODE_STRING_KEY = "QR_CODE_STRING";
    private BCLoadButton mBtnHear;
    private TextView mBtnNotHear;
    private BCNavigationBar nav;
    private ImageView qrCode_img;
    private int qrCodeWidth;
    /**
     * Window brightness captured in onFragmentVisible and written back in onFragmentInVisible.
     */
    private float mOldscreenBrightness;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.base_qrcode_layout,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers encoding until after layout, so getWidth() returns the measured width
        // rather than 0 on first display.
        qrCode_img.post(new Runnable() {
            @Override
            public void run() {
                // generateScanCode returns null when encoding fails, and setImageBitmap(null) then
                // leaves the image empty.
                qrCode_img.setImageBitmap(generateScanCode(getArguments().getString(SCAN_CODE_STRING_KEY),qrCode_img.getWidth()));
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        initEvent();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // screenBrightness ranges from 0 to 1 when overriding the system; the negative default
        // means no override, and that default is what gets restored when nothing was set.
        mOldscreenBrightness = lp.screenBrightness;
        // Lower the screen brightness while the QR code is shown
        lp.screenBrightness = 0.33f;
        window.setAttributes(lp);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = mOldscreenBrightness;
        window.setAttributes(lp);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void initEvent() {


        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        nav.setDividerVisible(false);

        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnConnectFragment onConnectFragment = new OnConnectFragment();
                Bundle bundle = new Bundle();
                int type = getArguments().getInt(OnConnectFragment.TYPE);
                // getInt returns 0 when TYPE is absent, and 0 is replaced by TYPE_BASE. So a call
                // with no type leads OnConnectFragment to return to the bottom fragment on
                // success.
                if(type != 0){
                    bundle.putInt(OnConnectFragment.TYPE,type);
                }else {
                    bundle.putInt(OnConnectFragment.TYPE,OnConnectFragment.TYPE_BASE);
                }

                onConnectFragment.setArguments(bundle);
                goToSubFragment(onConnectFragment);


            }
        });

        mBtnNotHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QRCodeNotMatchDialog(getContext()).show();
            }
        });

        qrCode_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DemonstrateDialog dialog = new DemonstrateDialog(getContext(),3);
                dialog.show();
                // The bitmap is regenerated from the argument at the thumbnail's current width
                // instead of reusing the displayed one.
                dialog.setQrCodeBitmap(generateScanCode(getArguments().getString(SCAN_CODE_STRING_KEY),qrCode_img.getWidth()));
            }
        });
    }

    private void initView() {
        mBtnHear = (BCLoadButton) getView().findViewById(R.id.btn_hear);
        mBtnNotHear = (TextView) getView().findViewById(R.id.btn_not_hear);

        nav = (BCNavigationBar) getView().findViewById(R.id.nav);

        qrCode_img = (ImageView) getView().findViewById(R.id.im_base_qr);


        setLeadingText();
    }

    private void setLeadingText(){
        // A TYPE of 0, or no TYPE at all, hides the not-hear link entirely.
        if(getArguments().getInt(OnConnectFragment.TYPE) == 0){
            mBtnNotHear.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes the text at the given pixel width. On WriterException it prints the trace and
     * returns null, which both callers hand straight to an image.
     */
    private Bitmap generateScanCode(String scanCodeString,int width) {
        Bitmap bitmap = null;
        try {
            bitmap = EncodeHandler.createQRCode(scanCodeString, width);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
