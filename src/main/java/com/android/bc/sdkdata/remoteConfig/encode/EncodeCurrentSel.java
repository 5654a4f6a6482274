/*
 * Groups the chosen encodings of a channel's three streams, each an EncodeSel that may be null.
 * clone copies each selection that is present through EncodeSel.clone, which also copies its
 * EncodeCFG, so changing frame or bit rate on the copy leaves the original untouched.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * The chosen encoding of a channel's main (clear), sub (fluent) and extend (balanced) streams.
 */
public class EncodeCurrentSel implements Cloneable {
    private EncodeSel mMainEncodeSel;
    private EncodeSel mSubEncodeSel;
    private EncodeSel mExtendsEncodeSel;

    public EncodeCurrentSel(EncodeSel mainEncodeSel, EncodeSel subEncodeSel, EncodeSel extendsEncodeSel) {
        mMainEncodeSel = mainEncodeSel;
        mSubEncodeSel = subEncodeSel;
        mExtendsEncodeSel = extendsEncodeSel;
    }

    public EncodeSel getMainEncodeSel() {
        return mMainEncodeSel;
    }

    public EncodeSel getSubEncodeSel() {
        return mSubEncodeSel;
    }

    public EncodeSel getExtendsEncodeSel() {
        return mExtendsEncodeSel;
    }

    /**
     * A deep copy, so the cached selection stays apart from the copy.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies only the three references; the lines below replace each with its
            // own copy.
            EncodeCurrentSel copy = (EncodeCurrentSel) super.clone();
            // A missing stream stays null in the copy instead of being dereferenced.
            copy.mMainEncodeSel = null == mMainEncodeSel ? null : (EncodeSel) mMainEncodeSel.clone();
            copy.mSubEncodeSel = null == mSubEncodeSel ? null : (EncodeSel) mSubEncodeSel.clone();
            copy.mExtendsEncodeSel = null == mExtendsEncodeSel ? null : (EncodeSel) mExtendsEncodeSel.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
