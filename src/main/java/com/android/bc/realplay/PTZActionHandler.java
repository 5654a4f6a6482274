package com.android.bc.realplay;

import java.util.List;
import java.util.Map;

/**
 * What the PTZ controls (portrait panel and landscape menu) ask the camera to do. Moves last
 * until onStopAction; the views hear results through PTZController.PTZViewDelegate.
 */
public interface PTZActionHandler {
    void registerViewDelegate(PTZController.PTZViewDelegate delegate);

    void unRegisterViewDelegate(PTZController.PTZViewDelegate delegate);

    void OnDirectionAction(PTZ_ACTION action);

    void onStopAction();

    void onZoomInAction();

    void onZoomOutAction();

    void onFocusAddAction();

    void onFocusReduceAction();

    void onAutoAction();

    void presetGetAction();

    void presetGoToAction(int presetId);

    void presetMarkAction(String presetName);

    void presetDeleteAction(List<Integer> presetIds);

    /**
     * Presets being saved: id to the name they will get.
     */
    Map<Integer, String> getMarkingPositions();
}
