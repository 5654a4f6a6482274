/*
 * Builds one radio group of frame rates and one of bit rates from the stream profile that matches
 * the channel's cached encode selection, checking the options equal to the stream's current
 * values. Saving needs admin rights and a checked option in each group; it clones the cached
 * selection, sets the two values on this stream's config, stores the clone in mPendingSel and
 * passes mSaveCallback to saveToDevice. The command sends mPendingSel, and onSaved makes it the
 * channel's selection.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Frame rate and maximum bit rate of one stream (0 clear/main, 1 fluent/sub, 2 balanced/extends),
 * chosen from what the stream's resolution allows. Save sends the whole encode config with the
 * other streams unchanged; the cached selection changes once the device confirms.
 */
public class RemoteDisplayQualityDetailFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "QualityDetailFragment";

    private int mStreamType;
    private Device mDevice;
    private Channel mChannel;
    private RadioGroup mFrameRateGroup;
    private RadioGroup mBitRateGroup;
    private ArrayList<Long> mFrameRates = new ArrayList<Long>();
    private ArrayList<Long> mBitRates = new ArrayList<Long>();
    /** The encode settings being sent; the channel's once confirmed. */
    private EncodeCurrentSel mPendingSel;

    private final SaveCommand mSaveCallback = new SaveCommand(true) {
        @Override
        public int sendCommand() {
            // All three streams go in one call, in the order main, sub, extends, each as audio,
            // resolution ID, frame rate, bit rate, width and height; only this page's stream
            // differs from the cache.
            EncodeSel main = mPendingSel.getMainEncodeSel();
            EncodeSel sub = mPendingSel.getSubEncodeSel();
            EncodeSel ext = mPendingSel.getExtendsEncodeSel();
            return mChannel.remoteSetEncodeCfgJni(
                    main.getEncodeCFG().getAudio(), main.getEncodeCFG().getResolutionID(), main.getEncodeCFG().getFrameRate(),
                    main.getEncodeCFG().getBitRate(), main.getWidth(), main.getHeight(),
                    sub.getEncodeCFG().getAudio(), sub.getEncodeCFG().getResolutionID(), sub.getEncodeCFG().getFrameRate(),
                    sub.getEncodeCFG().getBitRate(), sub.getWidth(), sub.getHeight(),
                    ext.getEncodeCFG().getAudio(), ext.getEncodeCFG().getResolutionID(), ext.getEncodeCFG().getFrameRate(),
                    ext.getEncodeCFG().getBitRate(), ext.getWidth(), ext.getHeight());
        }

        @Override
        protected void onSaved() {
            // The cache is replaced only here, so a failed save leaves the channel's selection as
            // it was.
            mChannel.getChannelRemoteManager().setEncodeCurrentSel(mPendingSel);
            mChannel.updateClearName();
        }
    };

    /**
     * streamType 0 picks main, 1 sub and any other value extends in getStreamSel and
     * getStreamProfile.
     */
    public static RemoteDisplayQualityDetailFragment newInstance(int streamType, Device device, Channel channel) {
        RemoteDisplayQualityDetailFragment fragment = new RemoteDisplayQualityDetailFragment();
        fragment.mStreamType = streamType;
        fragment.mDevice = device;
        fragment.mChannel = channel;
        return fragment;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_display_quality_detail_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mFrameRateGroup = (RadioGroup) getView().findViewById(R.id.quality_detail_frame_rate_group);
        mBitRateGroup = (RadioGroup) getView().findViewById(R.id.quality_detail_bit_rate_group);
        int[] titles = {R.string.quality_page_clear_section_title, R.string.quality_page_fluent_section_title,
                R.string.quality_page_balanced_section_title};
        // Clamping keeps the index inside the three titles; e.g. 5 shows the balanced title and -1
        // the clear title.
        mBCNavigationBar.setTitle(titles[Math.max(0, Math.min(mStreamType, 2))]);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.quality_page_title;
    }

    /** The encode config was loaded with the settings page; nothing to fetch. */
    @Override
    protected void callGetDataOnEnterPage() {
        refreshDataAndItems();
        setLoadMode(1);
    }

    @Override
    protected void refreshDataAndItems() {
        EncodeSel sel = getStreamSel(mChannel.getChannelRemoteManager().getEncodeCurrentSel());
        EncodeProfile.StreamProfile profile = getStreamProfile();
        // With any part missing, the groups and lists are left as they were.
        if (sel == null || sel.getEncodeCFG() == null || profile == null) {
            Log.e(TAG, "(refreshDataAndItems) --- no encode data for stream " + mStreamType);
            return;
        }
        // The lists are kept because the checked button's position indexes into them on save.
        mFrameRates = profile.getFrameRateArrayList();
        mBitRates = profile.getBitRateArrayList();
        fillGroup(mFrameRateGroup, mFrameRates, sel.getEncodeCFG().getFrameRate());
        fillGroup(mBitRateGroup, mBitRates, sel.getEncodeCFG().getBitRate());
    }

    private void fillGroup(RadioGroup group, ArrayList<Long> values, long current) {
        group.removeAllViews();
        for (int i = 0; i < values.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids are index + 1 and onTitleRightButtonClick subtracts 1 again; e.g. the third
            // option has id 3 and index 2.
            button.setId(i + 1);
            button.setText(String.valueOf(values.get(i)));
            group.addView(button);
            // The Long is unboxed, so values are compared, not objects; when none equals current,
            // no button is checked.
            if (values.get(i) == current) {
                group.check(i + 1);
            }
        }
    }

    private EncodeSel getStreamSel(EncodeCurrentSel currentSel) {
        if (currentSel == null) {
            return null;
        }
        // A null selection gives null, which refreshDataAndItems treats as missing data.
        return mStreamType == 0 ? currentSel.getMainEncodeSel()
                : mStreamType == 1 ? currentSel.getSubEncodeSel() : currentSel.getExtendsEncodeSel();
    }

    private EncodeProfile.StreamProfile getStreamProfile() {
        // The profile comes from Utility.getCurAbility over the channel's profiles and its cached
        // selection; null means none was found, otherwise the stream is picked as in getStreamSel.
        EncodeProfile profile = Utility.getCurAbility(mChannel.getEncodeProfiles(),
                mChannel.getChannelRemoteManager().getEncodeCurrentSel());
        if (profile == null) {
            return null;
        }
        return mStreamType == 0 ? profile.getMainProfile()
                : mStreamType == 1 ? profile.getSubProfile() : profile.getExtendsProfile();
    }

    @Override
    protected void onTitleRightButtonClick() {
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }
        EncodeCurrentSel cached = mChannel.getChannelRemoteManager().getEncodeCurrentSel();
        // With nothing checked, getCheckedRadioButtonId gives -1, so the index becomes -2.
        int frameIndex = mFrameRateGroup.getCheckedRadioButtonId() - 1;
        int bitIndex = mBitRateGroup.getCheckedRadioButtonId() - 1;
        // A missing cache or an index outside a list ends the click with no message.
        if (cached == null || !Utility.isInList(frameIndex, mFrameRates.size())
                || !Utility.isInList(bitIndex, mBitRates.size())) {
            return;
        }
        // The edit goes into a clone so the cached selection is only replaced in onSaved.
        final EncodeCurrentSel edit = (EncodeCurrentSel) cached.clone();
        final long frameRate = mFrameRates.get(frameIndex);
        final long bitRate = mBitRates.get(bitIndex);
        EncodeCFG cfg = getStreamSel(edit).getEncodeCFG();
        cfg.setFrameRate(frameRate);
        cfg.setBitRate(bitRate);
        // Must be set before saveToDevice, because both sendCommand and onSaved read it.
        mPendingSel = edit;
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_COMPRESS, mChannel, mSaveCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
