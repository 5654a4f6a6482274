package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The display mode of a camera, as an index into the modes the display page lists.
 */
public class CameraModeInfo implements Cloneable {
    private int mCameraMode;

    public CameraModeInfo(int cameraMode) {
        mCameraMode = cameraMode;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    public void setCameraMode(int cameraMode) {
        mCameraMode = cameraMode;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
