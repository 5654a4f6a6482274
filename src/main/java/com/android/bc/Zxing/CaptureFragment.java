/*
 * Scans a camera QR code and turns it into a new edit device. The camera opens only when three
 * things hold: the preview surface exists, the page is showing and the camera permission is held.
 * For that reason surfaceCreated, onFragmentVisible and the permission grant each try to open it,
 * and openCamera ignores repeat calls. Frames are pulled one at a time by re-arming a one-shot
 * preview callback. Each frame is decoded on a background HandlerThread and the result is posted
 * back to the UI handler. A miss asks for the next frame, and a hit is taken once and passed to
 * handleDecode.
 */
package com.android.bc.Zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.PermissionUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans the QR code on a device through the camera. Preview frames are decoded one at a time on
 * a decode thread; the first UID read becomes the edit device and moves on to
 * ConfigCameraFragment. "Enter manually" goes to DeviceAddFragment instead.
 */
public class CaptureFragment extends BCFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureFragment";
    /**
     * Request code given to PermissionUtils and matched again when the grant comes back.
     */
    private static final int PERMISSION_CAMERA = 1;

    private SurfaceView mPreviewView;
    /**
     * True between surfaceCreated and surfaceDestroyed; each open path checks it because the
     * preview needs a surface to draw on.
     */
    private boolean mHasSurface;
    /**
     * Non-null only while the camera is open; openCamera and closeCamera both use it as their
     * guard.
     */
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    /**
     * Decoding runs on this thread, so the reader never blocks the UI thread; it is created in
     * onCreate and quit in onDestroy.
     */
    private Handler mDecodeHandler;
    /**
     * One reader serves every decode, which works because decodes run one after another on the
     * decode thread and the reader is reset after each.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Set once a code was read, so frames still queued are dropped until the page shows again.
     */
    private volatile boolean mIsResultFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDecodeThread = new HandlerThread(TAG);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.capture_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBackOnlyNavigationBar(view).setTitle(R.string.add_device_scan_title);
        view.findViewById(R.id.manual_input_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDeviceAddFragment();
            }
        });
        mPreviewView = (SurfaceView) view.findViewById(R.id.preview_view);
        mPreviewView.getHolder().addCallback(this);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Each visit scans afresh, so a code read on an earlier visit does not block the next one.
        mIsResultFound = false;
        // Without the permission the request is shown; the camera opens once it is granted.
        if (PermissionUtils.requestPermission(this, PERMISSION_CAMERA, null) && mHasSurface) {
            openCamera(mPreviewView.getHolder());
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // The camera is released whenever the page is hidden; onFragmentVisible opens it again.
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
                new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // If the surface does not exist yet, surfaceCreated opens the camera once
                        // it appears.
                        if (requestCode == PERMISSION_CAMERA && mHasSurface) {
                            openCamera(mPreviewView.getHolder());
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        BCToast.showToast(getContext(), R.string.add_device_scan_no_camera);
                    }
                });
    }

    @Override
    public void onDestroy() {
        closeCamera();
        // The camera is closed first so no new frame is handed over; quit then drops any decode
        // still queued.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // isResumed stops a surface that appears in the background from opening the camera;
        // checkPermission only checks and shows no dialog.
        if (isResumed() && PermissionUtils.checkPermission(getContext(), PERMISSION_CAMERA)) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the null check sends that to the same failure path as an exception.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only what is drawn; the bytes given to onPreviewFrame keep the camera's own
            // orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // One-shot: a single frame is delivered, and scanning goes on only when decodeFrame or
            // handleDecode re-arms it.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Log.e(TAG, "(openCamera) --- " + e);
            closeCamera();
            BCToast.showToast(getContext(), R.string.add_device_scan_no_camera);
        }
    }

    private void closeCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared before release so no frame arrives for a released camera;
        // setting mCamera to null lets openCamera run again and stops the re-arm in decodeFrame.
        mCamera.setOneShotPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Preview frames arrive in NV21; each is handed to the decode thread and the next one is asked
     * for only when this one held no code.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame, so the decoder gets the dimensions these bytes were
        // made with.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes a frame whose first width * height bytes are its luminance (NV21, as the camera
     * gives). A code found is handled on the UI thread; otherwise the camera, if open, is asked
     * for another frame.
     */
    public void decodeFrame(final byte[] data, final int width, final int height) {
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A second hit after the first is ignored and does not re-arm. A miss
                        // re-arms only while the camera is still open, so a hidden page does not
                        // restart frames.
                        if (text != null && !mIsResultFound) {
                            mIsResultFound = true;
                            handleDecode(text);
                        } else if (text == null && mCamera != null) {
                            mCamera.setOneShotPreviewCallback(CaptureFragment.this);
                        }
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The crop covers the whole frame. For a 640x480 preview the reader uses the first 307200
        // bytes, which is the NV21 Y plane, and skips the chroma after them. false means no
        // horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset runs after a hit or a miss, so nothing from this frame carries into the
            // next.
            mReader.reset();
        }
    }

    /**
     * The code on a device holds its UID. A device already in the list is not added twice.
     */
    private void handleDecode(String text) {
        // An all-blank code is treated as no code: the flag is cleared and scanning resumes.
        String uid = text.trim();
        Log.d(TAG, "(handleDecode) --- " + uid);
        if (TextUtils.isEmpty(uid)) {
            mIsResultFound = false;
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(this);
            }
            return;
        }
        // A UID already known is refused with a toast, and scanning continues on the same page.
        if (GlobalAppManager.getInstance().getDeviceByUID(uid) != null) {
            BCToast.showToast(getContext(), R.string.res_device_exists);
            mIsResultFound = false;
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(this);
            }
            return;
        }
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(Device.getDefaultDeviceName());
        // The device is not added to the list here; it becomes the edit device, and the bundle
        // marks ConfigCameraFragment as opened from a scan.
        GlobalAppManager.getInstance().setEditDevice(device);

        ConfigCameraFragment fragment = new ConfigCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ConfigCameraFragment.IS_FROM_CAPTURE_ACTIVITY_KEY, true);
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }

    /**
     * The same way in as MainActivity's: a blank edit device, then the add page in place of this
     * one.
     */
    private void gotoDeviceAddFragment() {
        // Only a MainFragment in the same fragment manager can open the add page; without one the
        // button does nothing.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                GlobalAppManager.getInstance().setEditDevice(new Device());
                ((MainFragment) fragment).gotoDeviceAddFragment();
                return;
            }
        }
    }
}
