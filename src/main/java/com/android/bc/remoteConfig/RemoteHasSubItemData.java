/*
 * Holds the display data for one list row that opens a sub-page: top and bottom text on the left,
 * text on the right, an optional left image resource and the click listener for going to the
 * sub-page. It extends BaseAdapterItemData, so it can be stored wherever that type is expected.
 */
package com.android.bc.remoteConfig;

import android.view.View;

public class RemoteHasSubItemData extends BaseAdapterItemData{
    
    /**
     * 0 goes with mIsLeftImageGone set to true in the text-only constructor.
     */
    private int mLeftImageRes;
    private String mLeftTopString;
    private String mLeftBottomString;
    private View.OnClickListener mGoSubOnClickListener;
    private String mRightText;
    private boolean mIsLeftImageGone;

    public RemoteHasSubItemData(String leftTopString, String leftBottomString, String rightText, View.OnClickListener goSubOnClickListener) {
        mLeftImageRes = 0;
        this.mLeftTopString = leftTopString;
        this.mLeftBottomString = leftBottomString;
        this.mGoSubOnClickListener = goSubOnClickListener;
        this.mRightText = rightText;

        //no left icon for this item
        mIsLeftImageGone = true;
    }

    /**
     * Row with a left image, where the gone flag is cleared. The setters can later change the
     * resource and the flag separately, so keeping them consistent is up to the caller.
     */
    public RemoteHasSubItemData(int leftImageRes, String leftTopString, String leftBottomString, String rightText,  View.OnClickListener goSubOnClickListener) {
        this.mLeftImageRes = leftImageRes;
        this.mLeftTopString = leftTopString;
        this.mLeftBottomString = leftBottomString;
        this.mGoSubOnClickListener = goSubOnClickListener;
        this.mRightText = rightText;
        this.mIsLeftImageGone = false;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(int leftImageRes) {
        this.mLeftImageRes = leftImageRes;
    }

    public String getLeftTopString() {
        return mLeftTopString;
    }

    public void setLeftTopString(String leftTopString) {
        this.mLeftTopString = leftTopString;
    }

    public String getLeftBottomString() {
        return mLeftBottomString;
    }

    public void setLeftBottomString(String leftBottomString) {
        this.mLeftBottomString = leftBottomString;
    }

    public View.OnClickListener getGoSubOnClickListener() {
        return mGoSubOnClickListener;
    }

    public void setGoSubOnClickListener(View.OnClickListener goSubOnClickListener) {
        this.mGoSubOnClickListener = goSubOnClickListener;
    }

    public String getRightText() {
        return mRightText;
    }

    public void setRightText(String rightText) {
        this.mRightText = rightText;
    }

    public boolean isLeftImageGone() {
        return mIsLeftImageGone;
    }

    /**
     * Lets a row hide or show its image later without changing the resource id.
     */
    public void setIsLeftImageGone(boolean isLeftImageGone) {
        this.mIsLeftImageGone = isLeftImageGone;
    }
}
