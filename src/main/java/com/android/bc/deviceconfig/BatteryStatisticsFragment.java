/*
 * Shows a battery camera's state and its daily battery history. The load sends the battery
 * analysis command through mGetAnalysisCallback for mChannel, the channel found in
 * findContainerChildViews, which both the command and the refresh read. Each refresh first shows
 * the state taken from the arguments, then builds the remaining-power chart and the working-time
 * bar graph from the channel's BatteryAnalysis.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.barGraph.BarGraph;
import com.android.bc.component.BatteryUseChart;
import com.android.bc.devicemanager.Channel;
import com.android.bc.remoteConfig.BaseRemoteLoadFragment;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Battery page of a battery camera: the state the settings page handed over (arguments CHARGEABLE,
 * and PLUGIN_TYPE, PERCENTAGE, IS_CHARGING for a chargeable camera or LOW_POWER for one on dry
 * cells), then the camera's daily statistics: the power left at the end of each day and how long
 * it worked that day.
 */
public class BatteryStatisticsFragment extends BaseRemoteLoadFragment {

    protected Channel mChannel;
    protected TextView mPercentTv;
    protected TextView mStateTv;
    private BatteryUseChart mUseChart;
    private BarGraph mBarGraph;

    private final LoadCommand mGetAnalysisCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            // The int the JNI call returns is handed back to the loader unchanged.
            return mChannel.remoteGetBatteryAnalysisJni();
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.battery_statistics_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mChannel = getGlobalSelChannel();
        View view = getView();
        mPercentTv = (TextView) view.findViewById(R.id.battery_percent_text);
        mStateTv = (TextView) view.findViewById(R.id.battery_state_text);
        mUseChart = (BatteryUseChart) view.findViewById(R.id.battery_use_chart);
        mBarGraph = (BarGraph) view.findViewById(R.id.battery_work_bar_graph);
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.settings_battery_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        loadFromDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS, mChannel, mGetAnalysisCallback);
    }

    @Override
    protected void refreshDataAndItems() {
        // A refresh that arrives after the fragment has left its activity does nothing.
        if (!isAdded()) {
            return;
        }
        showState();
        Channel.BatteryAnalysis analysis = mChannel.getBatteryAnalysis();
        // With no start day or no working times there is nothing to plot, so the chart is cleared
        // with null and the graph shows its no-data state.
        if (analysis == null || analysis.startDay == null || analysis.workSeconds == null
                || analysis.workSeconds.length == 0) {
            mUseChart.setDates(null);
            mBarGraph.setNoData();
            return;
        }
        // One entry per day from startDay on, in both arrays.
        Map<Calendar, Integer> remaining = new LinkedHashMap<Calendar, Integer>();
        int maxSeconds = 0;
        for (int i = 0; i < analysis.workSeconds.length; i++) {
            // The clone is needed because add changes the Calendar in place; without it startDay
            // itself would move and the days would pile up. For example, i = 2 from a Monday start
            // gives Wednesday.
            Calendar day = (Calendar) analysis.startDay.clone();
            day.add(Calendar.DAY_OF_YEAR, i);
            // remainingPercent may be null or shorter than workSeconds. Days past its end are left
            // out of the chart but still get bars, and the LinkedHashMap keeps the days in order.
            if (analysis.remainingPercent != null && i < analysis.remainingPercent.length) {
                remaining.put(day, analysis.remainingPercent[i]);
            }
            // For working times of [3600, 7200, 0], maxSeconds ends at 7200 and is passed to the
            // graph with the data.
            maxSeconds = Math.max(maxSeconds, analysis.workSeconds[i]);
        }
        mUseChart.setDates(remaining);
        // The graph gets its own copy of startDay, so it can't shift the analysis's start day.
        mBarGraph.setData(analysis.workSeconds.length, analysis.workSeconds, maxSeconds,
                (Calendar) analysis.startDay.clone());
    }

    /** The state handed over by the settings page. */
    protected void showState() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.getBoolean("CHARGEABLE")) {
            // A missing PERCENTAGE reads as 0, shown as "0%".
            mPercentTv.setText(args.getInt("PERCENTAGE") + "%");
            mStateTv.setText(getChargeText(args.getBoolean("IS_CHARGING"), args.getInt("PLUGIN_TYPE")));
        } else {
            mPercentTv.setText("");
            // A camera on dry cells has no percentage, only low or enough power.
            mStateTv.setText(args.getBoolean("LOW_POWER") ? R.string.settings_battery_low : R.string.settings_battery_enough);
        }
    }

    /** Charging (with its power source: 1 adapter, 2 solar panel) or discharging. */
    protected static int getChargeText(boolean isCharging, int pluginType) {
        if (!isCharging) {
            return R.string.settings_battery_not_charging;
        }
        // Every plugin type other than 2, including 0, is shown as charging from the adapter.
        return pluginType == 2 ? R.string.settings_battery_charging_solar : R.string.settings_battery_charging_adapter;
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
