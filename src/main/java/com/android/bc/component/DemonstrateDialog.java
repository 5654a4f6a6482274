/*
 * Shows one of several tip dialogs, chosen by a type fixed at construction. onCreate inflates the
 * base, QR-code or PTZ/clip layout and then wires it up. The QR view dismisses on a tap of its
 * background and shows a bitmap supplied later; the others get their image and text from
 * setTipType and close from a button. Closing the PTZ or clip tip records in shared file data that
 * it has been shown.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class DemonstrateDialog extends Dialog {
    private int mType;
    public static final int TYPE_PTZ = 0;
    public static final int TYPE_CLIP = 1;
    public static final int TYPE_BASE = 2;
    public static final int TYPE_QR_CODE = 3;
    private View mBtn;
    private ImageView mImg;
    private ImageView mQrCodeContainer;
    private TextView mTv;

    public DemonstrateDialog(@NonNull Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialog;
        // Any type other than base and QR, including unknown values, uses the PTZ/clip layout;
        // unknown types then get no image or text from setTipType.
        if (mType == TYPE_BASE) {
            dialog = LayoutInflater.from(getContext()).inflate(R.layout.base_add_tip, null);
        } else if (mType == TYPE_QR_CODE) {
            dialog = LayoutInflater.from(getContext()).inflate(R.layout.qrcode_dialog_layout, null);
        } else {
            dialog = LayoutInflater.from(getContext()).inflate(R.layout.ptz_clip_tip, null);
        }
        setContentView(dialog);
        // The transparent window background and match-parent size let the inflated layout cover
        // the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mType == TYPE_QR_CODE) {
            setQrCodeView();
        } else {
            initView();
        }
    }

    private void setQrCodeView() {
        mQrCodeContainer = (ImageView) findViewById(R.id.container_qrcode);
        View content = findViewById(R.id.bg_qrcode);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DemonstrateDialog.this.dismiss();
            }
        });
    }

    /**
     * mQrCodeContainer is found only in onCreate for the QR type, so a bitmap passed before the
     * dialog is created, or to another type, is dropped.
     */
    public void setQrCodeBitmap(Bitmap bitmap) {
        if (bitmap != null && mQrCodeContainer != null) {
            mQrCodeContainer.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        mTv = (TextView) findViewById(R.id.ptz_tip_text);
        mBtn = findViewById(R.id.ptz_tip_btn);
        mImg = (ImageView) findViewById(R.id.img_tip);
        setTipType(mType);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mType == TYPE_PTZ) {
                    // Records under a separate key for each tip that it was shown; the base tip
                    // saves nothing.
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN", true);
                } else if (TYPE_CLIP == mType) {
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN", true);
                }
            }
        });
    }

    /**
     * Needs the views found in initView, so it works only after onCreate on a non-QR dialog.
     */
    public void setTipType(int type) {
        if (type == TYPE_PTZ) {
            mImg.setImageResource(R.drawable.ptz_demo);
            mTv.setText(R.string.live_page_toolbar_ptz_drag_tip);
        }
        if (type == TYPE_CLIP) {
            mImg.setImageResource(R.drawable.clip_demo);
            mTv.setText(R.string.live_page_toolbar_clip_demon_description);
        }
        if (type == TYPE_BASE) {
            mImg.setImageResource(R.drawable.add_camera);
            // Both base strings are format patterns filled with the literal word Base;
            // dialog_bottom_tip is looked up here for the base type only.
            mTv.setText(String.format(Utility.getResString(R.string.devices_page_add_camera_to_base_tip), "Base"));
            TextView addTipText = (TextView) findViewById(R.id.dialog_bottom_tip);
            addTipText.setText(String.format(Utility.getResString(R.string.devices_page_add_camera_to_device_tip), "Base"));
        }
    }
}
