/*
 * Lays out a motion-detection sensitivity schedule as a fixed nine-row list in which time rows and
 * value rows alternate. Even positions show the boundary times and odd positions show the
 * sensitivity of the period between them. The list passed to the constructor is kept by reference,
 * so edits the host makes to it appear after a notifyDataSetChanged. Taps are passed on through
 * MdSensitivityAdapterDelegate as period indexes, and the hour and minute lists built here feed
 * the host's time picker.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MdSensitivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int valueItem = 2;

    /**
     * View type for the inner time rows (positions 2, 4 and 6), the only boundaries that react to
     * taps.
     */
    private static final int enableTimeItem = 1;

    /**
     * View type for the first and last time rows, which bind without the blue text and the click
     * listener.
     */
    private static final int disabledTimeItem = 0;

    /**
     * Five time rows plus four value rows; binding reads periods 0 to 3, so the list must hold at
     * least four entries.
     */
    private static final int itemsCount = 9;

    private ArrayList<Sensitivity> mSensitivities;

    /**
     * Hours 0 to 23; each value equals its index, so a picker index can be used directly as the
     * hour.
     */
    private ArrayList<Integer> mHours;
    /**
     * One list of minutes 0 to 59 per hour, so the picker can link its second column to the chosen
     * hour.
     */
    private ArrayList<List<Integer>> mMinutes;
    private MdSensitivityAdapterDelegate mdSensitivityAdapterDelegate;

    MdSensitivityAdapter(ArrayList<Sensitivity> sensitivities) {
        mSensitivities = sensitivities;
        if (mHours == null) {
            mHours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHours.add(i);
            }
            mMinutes = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    arr.add(j);
                }
                mMinutes.add(arr);
            }
        }
    }

    public ArrayList<Integer> getHours() {
        return mHours;
    }

    public ArrayList<String> getHoursStringList() {
        ArrayList<String> hours = new ArrayList<>();
        for (Integer i : mHours) {
            hours.add(i.toString());
        }
        return hours;
    }

    public ArrayList<List<Integer>> getMinutes() {
        return mMinutes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        Context context = parent.getContext();
        if (viewType == valueItem) {
            View view = LayoutInflater.from(context)
                        .inflate(R.layout.sensityvity_value_item, parent, false);
            viewHolder = new sensitivityViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                        .inflate(R.layout.sensitivity_time_item, parent, false);
            viewHolder = new TimeViewHolder(view, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TimeViewHolder) {
            TimeViewHolder timeHolder = (TimeViewHolder) holder;
            // Only inner boundaries get the blue text and a listener; position 2 reports 2 / 2 - 1
            // = 0, the period whose end time it shows, and position 6 reports 2.
            if (timeHolder.viewType == enableTimeItem) {
                timeHolder.timeTv.setTextColor(Utility.getResColor(R.color.common_blue_text));
                timeHolder.timeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mdSensitivityAdapterDelegate != null) {
                            mdSensitivityAdapterDelegate.onTimeClicked(holder.getAdapterPosition() / 2 - 1);
                        }
                    }
                });
            }
            // Every time row but the last shows the start of the period below it; for example,
            // position 4 shows the start of period 2.
            if (position < getItemCount() - 1) {
                timeHolder.timeTv.setText(String.format("%02d:%02d",
                        mSensitivities.get(position / 2).getStartHour(),
                        mSensitivities.get(position / 2).getStartMin()));
            }
            // The last row (8) has no period below it, so it shows the end of period 8 / 2 - 1 =
            // 3.
            if (position == getItemCount() - 1) {
                timeHolder.timeTv.setText(String.format("%02d:%02d",
                        mSensitivities.get(position / 2 - 1).getEndHour(),
                        mSensitivities.get(position / 2 - 1).getEndMin()));
            }
        } else if (holder instanceof sensitivityViewHolder) {
            sensitivityViewHolder sensitivityHolder = (sensitivityViewHolder) holder;
            // Stored values are shown inverted: a stored 1 reads as 50 and a stored 50 reads as 1.
            sensitivityHolder.valueTv.setText(51 - mSensitivities.get(position / 2).getSensitivity() + "");
            sensitivityHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mdSensitivityAdapterDelegate != null) {
                        // Value row 5 reports 5 / 2 = 2, the index of its period.
                        mdSensitivityAdapterDelegate.onItemClicked(holder.getAdapterPosition() / 2);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Odd rows hold values; of the even rows, 0 and 8 are the fixed ends and the rest are
        // editable.
        if (position % 2 == 1) {
            return valueItem;
        } else if (position == 0 || position == getItemCount() - 1) {
            return disabledTimeItem;
        } else {
            return enableTimeItem;
        }
    }

    public void setMdSensitivityAdapterDelegate(MdSensitivityAdapterDelegate mdSensitivityAdapterDelegate) {
        this.mdSensitivityAdapterDelegate = mdSensitivityAdapterDelegate;
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        int viewType;

        TimeViewHolder(View view, int viewType) {
            super(view);
            timeTv = view.findViewById(R.id.sensitivity_tv);
            this.viewType = viewType;
        }
    }

    class sensitivityViewHolder extends RecyclerView.ViewHolder {
        TextView valueTv;
        CardView cardView;

        sensitivityViewHolder(View view) {
            super(view);
            valueTv = view.findViewById(R.id.sensitivity_value_tv);
            cardView = view.findViewById(R.id.sensitivity_value_card_view);
        }
    }

    /**
     * Receives period indexes, not adapter positions, for both value taps and boundary taps.
     */
    interface MdSensitivityAdapterDelegate {
        // 点击灵敏度值
        void onItemClicked(int position);

        // 点击时间
        void onTimeClicked(int position);
    }
}
