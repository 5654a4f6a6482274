/*
 * Reads the UID from the fragment arguments, shows it as text and, when it is not empty, as a QR
 * code drawn at a size of 200 dp. The send button passes the same UID as plain text to a system
 * chooser. When the UID is missing or empty, both the QR code and the send are skipped, and the
 * text is set to null or empty. Back, from the bar or from the system, returns to the previous
 * fragment.
 */
package com.android.bc.remoteConfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.google.zxing.WriterException;

/**
 * Shares a device with another phone: shows the UID given as "UID_TO_SHARE" and its QR code, which
 * the add-device scanner of the other phone reads, and can send the UID through the system share.
 */
public class ShareFragment extends BCFragment {
    private static final String TAG = "ShareFragment";
    public static final String UID_TO_SHARE = "UID_TO_SHARE";

    private String mUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments or no such key, the UID is null; later checks use TextUtils.isEmpty,
        // which covers both null and "".
        mUid = getArguments() == null ? null : getArguments().getString(UID_TO_SHARE);
        BCNavigationBar nav = (BCNavigationBar) view.findViewById(R.id.share_navigation_bar);
        nav.setTitle(R.string.settings_share_page_title);
        nav.hideSaveButton();
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.share_uid_text)).setText(mUid);
        ImageView qrImage = (ImageView) view.findViewById(R.id.share_qr_image);
        if (!TextUtils.isEmpty(mUid)) {
            // The size is 200 dp in pixels; for example, density 3.0 gives 600.
            int size = (int) (200 * getResources().getDisplayMetrics().density);
            try {
                Bitmap bitmap = EncodeHandler.createQRCode(mUid, size);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // A failed encoding is only logged: the image stays empty while the text and the
                // send button still work.
                Log.e(TAG, "(onViewCreated) --- QR code not made", e);
            }
        }
        view.findViewById(R.id.share_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no UID there is nothing to send, so the tap is ignored.
                if (TextUtils.isEmpty(mUid)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mUid);
                // The chooser uses the page title as its heading and lets the user pick the app
                // that sends the text.
                startActivity(Intent.createChooser(intent, getString(R.string.settings_share_page_title)));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
