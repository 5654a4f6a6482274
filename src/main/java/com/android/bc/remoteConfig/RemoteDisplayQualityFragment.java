/*
 * Shows a summary page of the channel's three video quality presets and opens a detail page for
 * the one tapped. Views are bound once in onViewCreated. initData reruns whenever BCFragment
 * reports the page visible: it reads the channel's current encode selection and the matching
 * profile from Utility.getCurAbility, then fills each card's resolution, frame rate and bitrate.
 * The clear card reads the main stream, fluent reads the sub stream, and balanced reads the
 * extends stream, which appears only when the channel reports extended config support. When a
 * selected frame rate or bitrate is not among the profile's options, the first option is written
 * back into the selection and shown.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteDisplayQualityFragment extends BCFragment {

    /**
     * Set only through newInstance. initData and the card click handlers both read these, so the
     * fragment must be created with a non-null channel before it becomes visible.
     */
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;

    private BCNavigationBar navigationBar;
    /**
     * The get* helpers fill these cards' titleTv, resolutionTv, frameRateTv and maxBitrateTv
     * fields; the cards stay null until initView runs.
     */
    private RemoteConfigQualityItemView clearCard;
    private RemoteConfigQualityItemView fluentCard;
    private RemoteConfigQualityItemView balanceCard;

    public static RemoteDisplayQualityFragment newInstance(Device mSelGlobalDevice, Channel mSelGlobalChannel) {
        RemoteDisplayQualityFragment remoteDisplayQualityFragment = new RemoteDisplayQualityFragment();
        remoteDisplayQualityFragment.mSelGlobalDevice = mSelGlobalDevice;
        remoteDisplayQualityFragment.mSelGlobalChannel = mSelGlobalChannel;
        return remoteDisplayQualityFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_config_display_quality_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initListener attaches click handlers to the cards that
        // initView looks up.
        initView(view);
        initListener();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Because initData runs here rather than in onViewCreated, the cards are refilled from the
        // channel's current selection every time the page is shown, not only when it is first
        // created.
        initData();
    }

    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.display_quality_navigationbar);
        clearCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_clean_card);
        fluentCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_fluent_card);
        balanceCard = (RemoteConfigQualityItemView) view.findViewById(R.id.quality_balance_card);

        navigationBar = (BCNavigationBar) view.findViewById(R.id.display_quality_navigationbar);
        navigationBar.setTitle(R.string.quality_page_title);
        navigationBar.hideSaveButton();
        // The navigation bar's back arrow goes through onBackPressed, so it takes the same exit
        // path as the system back key.
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListener() {
        // The index passed to the detail page matches the stream each card displays: 0 for clear
        // (main), 1 for fluent (sub) and 2 for balanced (extends).
        clearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteQualityClear");
                goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(0,mSelGlobalDevice,mSelGlobalChannel));
            }
        });

        fluentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteQualityFluent");
                goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(1,mSelGlobalDevice,mSelGlobalChannel));
            }
        });

        balanceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteQualityBalanced");
                goToSubFragment(RemoteDisplayQualityDetailFragment.newInstance(2,mSelGlobalDevice,mSelGlobalChannel));
            }
        });
    }

    private void initData() {
        clearCard.titleTv.setText(R.string.quality_page_clear_section_title);
        fluentCard.titleTv.setText(R.string.quality_page_fluent_section_title);
        // All nine helpers share this one selection and profile. A null profile makes each of them
        // return without touching its labels, so only the titles set above change.
        EncodeCurrentSel encodeSel = mSelGlobalChannel.getChannelRemoteManager().getEncodeCurrentSel();
        EncodeProfile curEncodeProfile = Utility.getCurAbility(mSelGlobalChannel.getEncodeProfiles(),encodeSel);
        getCleanResolution(encodeSel,curEncodeProfile);
        getClearFps(encodeSel,curEncodeProfile);
        getClearKbps(encodeSel,curEncodeProfile);
        getfluentResolution(encodeSel,curEncodeProfile);
        getfluentFps(encodeSel,curEncodeProfile);
        getfluentKbps(encodeSel,curEncodeProfile);
        boolean isSupportExtendCfg = mSelGlobalChannel.getIsSupportExtendCfg();
        // When extended config is unsupported, the balanced card is hidden and its helpers are not
        // called, so the extends selection is never adjusted.
        if (isSupportExtendCfg){
            balanceCard.setVisibility(View.VISIBLE);
            balanceCard.titleTv.setText(R.string.quality_page_balanced_section_title);
            getBalanceResolution(encodeSel,curEncodeProfile);
            getBalanceFps(encodeSel,curEncodeProfile);
            getBalanceKbps(encodeSel,curEncodeProfile);
        }else {
            balanceCard.setVisibility(View.GONE);
        }

    }

    /**
     * encodeSel is not read here. The label is the main profile's resolution name, and the method
     * stops early with an error log if the profile or its main part is null.
     */
    private void getCleanResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile) {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == curEncodeProfile.getMainProfile()) {
            Log.e(getTag(), "(getView) --- curEncodeProfile.getMainProfile() is null");
            return;
        }

        if (null != clearCard && null != clearCard.resolutionTv){
            clearCard.resolutionTv.setText(""+ curEncodeProfile.getMainProfile().getResolutionName());
        }
    }

    private void getClearFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile) {
            Log.e(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == encodeSel || null == encodeSel.getMainEncodeSel() || null == encodeSel.getMainEncodeSel().getEncodeCFG()) {
            Log.e(getTag(), "(getView) --- null == encodeSel || null == encodeSel.getMainEncodeSel()" +
                    " || null == encodeSel.getMainEncodeSel().getEncodeCFG() ");
            return;
        }

        if (null == clearCard || null == clearCard.frameRateTv){
            return;
        }
        // Example: with options [25, 20, 15], a selection of 25 is shown as is. A selection of 30
        // matches nothing, so once Utility.isInList(0, 3) passes, 25 is stored into the main
        // config and shown.
        long clearFrameRateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getFrameRate();
        boolean isClearFrameFound = false;

        if (null == curEncodeProfile.getMainProfile() ||
                null == curEncodeProfile.getMainProfile().getFrameRateArrayList()) {
            return;
        }
        ArrayList<Long> frameList = curEncodeProfile.getMainProfile().getFrameRateArrayList();

        // Each Long element is unboxed for the comparison with the long selection, so the values
        // are compared numerically.
        for (int j = 0; j < frameList.size(); j++) {
            if (frameList.get(j) == clearFrameRateSel) {
                isClearFrameFound = true;
                clearCard.frameRateTv.setText("" + String.valueOf(frameList.get(j)));
            }
        }

        if (Utility.isInList(0, frameList.size()) && !isClearFrameFound) {
            // The fallback is written into encodeSel itself, not only into the label, so the
            // selection now holds a value that the profile offers.
            encodeSel.getMainEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
            clearCard.frameRateTv.setText("" + String.valueOf(frameList.get(0)));
        }
    }

    private void getClearKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        // -1 marks a missing current bitrate. If it is still -1 after the read below, the method
        // returns before touching the label.
        long clearBitrateSel = -1;
        ArrayList<Long> clearBitrateList = new ArrayList<Long>();
        boolean isClearBitrateFound = false;

        if (null != encodeSel && null != encodeSel.getMainEncodeSel()
                && null != encodeSel.getMainEncodeSel().getEncodeCFG()) {
            clearBitrateSel = encodeSel.getMainEncodeSel().getEncodeCFG().getBitRate();
        }

        if (null == curEncodeProfile) {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }

        // If the main profile is null, the list stays empty, so nothing can match.
        if (null != curEncodeProfile.getMainProfile()) {
            clearBitrateList = curEncodeProfile.getMainProfile().getBitRateArrayList();
        }

        for (int j = 0; j < clearBitrateList.size(); j++) {
            if (clearBitrateList.get(j) == clearBitrateSel) {
                isClearBitrateFound = true;
            }
        }

        if (null == clearCard || null == clearCard.maxBitrateTv){
            return;
        }

        if (-1 == clearBitrateSel) {
            Log.d(getTag(), "(getView) --- clearBitrateSel is illegal");
            return;
        }

        // Example: with options [512, 1024, 2048], a current value of 1024 is shown as is. A
        // current value of 1500 finds no match, so 512 is written into the main config and shown.
        if (isClearBitrateFound) {
            clearCard.maxBitrateTv.setText("" + clearBitrateSel);
        } else {
            if (Utility.isInList(0, clearBitrateList.size())) {
                encodeSel.getMainEncodeSel().getEncodeCFG().setBitRate(clearBitrateList.get(0));
                clearCard.maxBitrateTv.setText("" + String.valueOf(clearBitrateList.get(0)));
            }
        }
    }

    /**
     * Mirrors getCleanResolution for the sub profile, which backs the fluent card, but logs at
     * debug level.
     */
    private void getfluentResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile) {
            Log.d(getTag(), "(getView) --- curEncodeProfile is null");
            return;
        }
        if (null == curEncodeProfile.getSubProfile()){
            Log.d(getTag(), "(getView) --- curEncodeProfile.getSubProfile() is null");
            return;
        }
        if (null != fluentCard && null != fluentCard.resolutionTv) {
            fluentCard.resolutionTv.setText(""+curEncodeProfile.getSubProfile().getResolutionName());
        }
    }

    /**
     * Uses the same matching and first-option fallback as getClearFps, applied to the sub stream's
     * config and the fluent card. Any missing piece makes it return without logging.
     */
    private void getfluentFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile || null == encodeSel || null == encodeSel.getSubEncodeSel()
                || null == encodeSel.getSubEncodeSel().getEncodeCFG()) {
            return;
        }

        long fluentFrameRateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getFrameRate();
        boolean isFluentFrameFound = false;

        if (null == curEncodeProfile.getSubProfile() ||
                null == curEncodeProfile.getSubProfile().getFrameRateArrayList() ) {
            return;
        }

        ArrayList<Long> frameList = curEncodeProfile.getSubProfile().getFrameRateArrayList();

        if (null == fluentCard || null == fluentCard.frameRateTv){
            return;
        }

        for (int j = 0; j < frameList.size(); j++) {
            if (frameList.get(j) == fluentFrameRateSel) {
                isFluentFrameFound = true;
                fluentCard.frameRateTv.setText("" + String.valueOf(frameList.get(j)));
            }
        }

        if (Utility.isInList(0, frameList.size()) && !isFluentFrameFound) {
            encodeSel.getSubEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
            fluentCard.frameRateTv.setText("" + String.valueOf(frameList.get(0)));
        }
    }

    /**
     * Follows the same flow as getClearKbps for the sub stream. A missing sub profile makes it
     * return before the list is read, so no fallback is written.
     */
    private void getfluentKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        long fluentBitrateSel = -1;
        ArrayList<Long> fluentBitrateList = new ArrayList<Long>();
        boolean isFluentBitrateFound = false;

        if (null != encodeSel && null != encodeSel.getSubEncodeSel() && null != encodeSel.getSubEncodeSel().getEncodeCFG()) {
            fluentBitrateSel = encodeSel.getSubEncodeSel().getEncodeCFG().getBitRate();
        }

        if (null == curEncodeProfile || null == curEncodeProfile.getSubProfile()) {
            return;
        }

        fluentBitrateList = curEncodeProfile.getSubProfile().getBitRateArrayList();

        for (int j = 0; j < fluentBitrateList.size(); j++) {
            if (fluentBitrateList.get(j) == fluentBitrateSel) {
                isFluentBitrateFound = true;
            }
        }

        if (-1 == fluentBitrateSel) {
            return;
        }

        if (isFluentBitrateFound) {
            fluentCard.maxBitrateTv.setText("" + fluentBitrateSel);
        } else {
            if (Utility.isInList(0, fluentBitrateList.size())) {
                encodeSel.getSubEncodeSel().getEncodeCFG().setBitRate(fluentBitrateList.get(0));
                fluentCard.maxBitrateTv.setText("" + String.valueOf(fluentBitrateList.get(0)));
            }
        }
    }

    /**
     * Fills the balanced card's resolution from the extends profile's resolution name. It returns
     * quietly if the profile, the card or its label is missing.
     */
    private void getBalanceResolution(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile || null == curEncodeProfile.getExtendsProfile()){
            return;
        }
        if (null == balanceCard || null == balanceCard.resolutionTv){
            return;
        }
        balanceCard.resolutionTv.setText(""+ curEncodeProfile.getExtendsProfile().getResolutionName());
    }

    /**
     * Uses the same matching and first-option fallback as getClearFps, applied to the extends
     * stream's config and the balanced card.
     */
    private void getBalanceFps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        if (null == curEncodeProfile || null == encodeSel || null == encodeSel.getExtendsEncodeSel()
                || null == encodeSel.getExtendsEncodeSel().getEncodeCFG()) {
            return;
        }

        long extendFrameRateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getFrameRate();
        boolean isExtendFrameFound = false;

        if (null == curEncodeProfile.getExtendsProfile() ||
                null == curEncodeProfile.getExtendsProfile().getFrameRateArrayList()) {
            return;
        }

        ArrayList<Long> frameList = curEncodeProfile.getExtendsProfile().getFrameRateArrayList();

        if (null == balanceCard || null == balanceCard.frameRateTv){
            return;
        }

        for (int j = 0; j < frameList.size(); j++) {
            if (frameList.get(j) == extendFrameRateSel) {
                isExtendFrameFound = true;
                balanceCard.frameRateTv.setText("" + String.valueOf(frameList.get(j)));
            }
        }

        if (Utility.isInList(0, frameList.size()) && !isExtendFrameFound) {
            encodeSel.getExtendsEncodeSel().getEncodeCFG().setFrameRate(frameList.get(0));
            balanceCard.frameRateTv.setText("" + String.valueOf(frameList.get(0)));
        }
    }

    /**
     * A missing extends config returns at once, so extendBitrateSel is always assigned before use.
     * The -1 check further down still catches a getBitRate result of -1.
     */
    private void getBalanceKbps(EncodeCurrentSel encodeSel, EncodeProfile curEncodeProfile){
        long extendBitrateSel ;
        ArrayList<Long> extendBitrateList = new ArrayList<Long>();
        boolean isExtendBitrateFound = false;

        if (null != encodeSel && null != encodeSel.getExtendsEncodeSel() && null != encodeSel.getExtendsEncodeSel().getEncodeCFG()) {
            extendBitrateSel = encodeSel.getExtendsEncodeSel().getEncodeCFG().getBitRate();
        }else {
            return;
        }

        if (null == curEncodeProfile || null == curEncodeProfile.getExtendsProfile()){
            return;
        }

        extendBitrateList = curEncodeProfile.getExtendsProfile().getBitRateArrayList();

        for (int j = 0; j < extendBitrateList.size(); j++) {
            if (extendBitrateList.get(j) == extendBitrateSel) {
                isExtendBitrateFound = true;
            }
        }

        if (-1 == extendBitrateSel || null == balanceCard || null == balanceCard.maxBitrateTv){
            return;
        }

        if (isExtendBitrateFound) {
            balanceCard.maxBitrateTv.setText("" + extendBitrateSel);
        } else {
            if (Utility.isInList(0, extendBitrateList.size())) {
                encodeSel.getExtendsEncodeSel().getEncodeCFG().setBitRate(extendBitrateList.get(0));
                balanceCard.maxBitrateTv.setText("" + String.valueOf(extendBitrateList.get(0)));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops back to the previous fragment, then returns whatever BCFragment's own handling
        // reports.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

}
