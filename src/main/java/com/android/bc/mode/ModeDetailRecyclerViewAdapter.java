/*
 * Shows a read-only list of per-channel results after a mode is applied, with a name area, a state
 * icon or text, and action icons on each row. A channel's settingState chooses the row look: 1
 * spins a loading icon, 2 shows a success icon plus an icon for each action whose state is 1, 3
 * shows a fail icon, and 4 replaces the icon with a text. One rotating Animation is built in the
 * constructor and shared by all rows. The attach and detach callbacks restart and clear it, so
 * loading rows spin again after scrolling back into view.
 */
package com.android.bc.mode;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;

public class ModeDetailRecyclerViewAdapter
        extends RecyclerView.Adapter<ModeDetailRecyclerViewAdapter.ViewHolder> {

    /**
     * A single instance is started on every row that is loading.
     */
    private Animation rotatingAnimation;

    private ModeInfo modeInfo;

    public ModeDetailRecyclerViewAdapter() {
        //Rotating animation
        rotatingAnimation = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotatingAnimation.setInterpolator(new LinearInterpolator());
        rotatingAnimation.setDuration(1000);
        rotatingAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Chains to the no-argument constructor so the animation is always built. modeInfo may stay
     * null until setModeInfo, and getItemCount returns 0 in the meantime.
     */
    public ModeDetailRecyclerViewAdapter(ModeInfo modeInfo) {
        this();
        this.modeInfo = modeInfo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mode_detail_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Detaching clears the spin, so a loading row restarts it here when it is attached again;
        // the row is found through getAdapterPosition.
        ChannelModeInfo channelModeInfo = modeInfo.getChannelModeInfoList()
                .get(holder.getAdapterPosition());
        if (1 == channelModeInfo.getSettingState()) {
            holder.stateImageView.setImageResource(R.drawable.mode_loading);
            holder.stateImageView.startAnimation(rotatingAnimation);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the spin on rows leaving the window.
        if (holder.stateImageView.getAnimation() != null) {
            holder.stateImageView.clearAnimation();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChannelModeInfo channelModeInfo = modeInfo.getChannelModeInfoList().get(position);
        if (channelModeInfo.isNVRChannel()) {
            holder.nvrTextView.setVisibility(View.VISIBLE);
            holder.nvrTextView.setText(channelModeInfo.getDeviceName());
            holder.deviceNameTextView.setText(channelModeInfo.getChannelName());
        } else {
            holder.nvrTextView.setVisibility(View.GONE);
            holder.deviceNameTextView.setText(channelModeInfo.getDeviceName());
        }
        // Holders are recycled, so each bind first resets the row: the icon is visible, and the
        // text and action icons are hidden. Each branch then shows only what its state needs.
        holder.stateImageView.setVisibility(View.VISIBLE);
        holder.stateTv.setVisibility(View.GONE);
        holder.pushImageView.setVisibility(View.GONE);
        holder.recordImageView.setVisibility(View.GONE);
        holder.soundImageView.setVisibility(View.GONE);
        holder.emailImageView.setVisibility(View.GONE);
        if (channelModeInfo.getSettingState() == 1) {
            holder.stateImageView.setImageResource(R.drawable.mode_loading);
            holder.stateImageView.startAnimation(rotatingAnimation);
            holder.pushImageView.setVisibility(View.GONE);
            holder.recordImageView.setVisibility(View.GONE);
            holder.soundImageView.setVisibility(View.GONE);
            holder.emailImageView.setVisibility(View.GONE);
        } else if (channelModeInfo.getSettingState() == 2) {
            // Clears any spin left over from an earlier loading bind of this holder.
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            holder.stateImageView.setImageResource(R.drawable.mode_success);
            showSuccessItem(channelModeInfo, holder);
        } else if (channelModeInfo.getSettingState() == 3) {
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            // Action icons stay hidden from the reset above.
            holder.stateImageView.setImageResource(R.drawable.mode_fail);
        } else if (channelModeInfo.getSettingState() == 4) {
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            // State 4 swaps the icon for a string resource. Any other state keeps the reset layout
            // and whatever image the icon already had.
            holder.stateImageView.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.VISIBLE);
            holder.stateTv.setText(R.string.player_views_channel_selection_page_video_loss_state);
        }
    }

    /**
     * Acts only for state 2. It shows each action icon whose state is 1 and hides the rest: push 1
     * with record 2 shows only push.
     */
    private void showSuccessItem(ChannelModeInfo channelModeInfo, ViewHolder holder) {
        if (2 == channelModeInfo.getSettingState()) {
            if (1 == channelModeInfo.getPushState()) {
                holder.pushImageView.setVisibility(View.VISIBLE);
            } else {
                holder.pushImageView.setVisibility(View.GONE);
            }
            if (1 == channelModeInfo.getRecordState()) {
                holder.recordImageView.setVisibility(View.VISIBLE);
            } else {
                holder.recordImageView.setVisibility(View.GONE);
            }
            if (1 == channelModeInfo.getSoundState()) {
                holder.soundImageView.setVisibility(View.VISIBLE);
            } else {
                holder.soundImageView.setVisibility(View.GONE);
            }
            if (1 == channelModeInfo.getEmailState()) {
                holder.emailImageView.setVisibility(View.VISIBLE);
            } else {
                holder.emailImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no data is set, although onBindViewHolder itself expects a non-null list.
        if (modeInfo != null && modeInfo.getChannelModeInfoList() != null) {
            return modeInfo.getChannelModeInfoList().size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nvrTextView;
        private TextView deviceNameTextView;
        private ImageView stateImageView;
        private TextView stateTv;
        private ImageView pushImageView;
        private ImageView recordImageView;
        private ImageView soundImageView;
        private ImageView emailImageView;
        public ViewHolder(View itemView) {
            super(itemView);
            nvrTextView = itemView.findViewById(R.id.detail_mode_nvr_name);
            deviceNameTextView = itemView.findViewById(R.id.detail_mode_device_name);
            stateImageView = itemView.findViewById(R.id.detail_mode_state_image_view);
            stateTv = itemView.findViewById(R.id.state_tv);
            // Uses the same action IDs as the edit rows: action1 to action4 are push, record,
            // sound and email.
            pushImageView = itemView.findViewById(R.id.edit_mode_action1);
            recordImageView = itemView.findViewById(R.id.edit_mode_action2);
            soundImageView = itemView.findViewById(R.id.edit_mode_action3);
            emailImageView = itemView.findViewById(R.id.edit_mode_action4);
        }
    }

    /**
     * Replaces the data without calling any notify method, so the list redraws only when one is
     * called.
     */
    public void setModeInfo(ModeInfo modeInfo) {
        this.modeInfo = modeInfo;
    }
}
