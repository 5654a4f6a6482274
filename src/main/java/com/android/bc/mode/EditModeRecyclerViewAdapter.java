/*
 * Binds each ChannelModeInfo of a ModeInfo to an editable list row with a name area, a select
 * toggle and four action icons for push, record, sound and email. User taps write straight into
 * the ChannelModeInfo objects held by the ModeInfo, so getModeInfo hands back the edited data.
 * Each action state is an int that picks the icon: 1 shows the on image, 2 off, 0 none and 3
 * disable. Toggling a row's select button rewrites all four of its states, redraws them and then
 * notifies the optional delegate.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.util.Utility;

public class EditModeRecyclerViewAdapter extends RecyclerView.Adapter<EditModeRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the list that both getItemCount and onBindViewHolder index; rows edit its
     * ChannelModeInfo entries in place rather than copies.
     */
    private ModeInfo modeInfo;
    private Context context;

    private EditModeRecyclerViewAdapterDelegate delegate;

    /**
     * Called after a row's select button has toggled and that row's states and icons are already
     * rewritten, so the listener sees the updated ModeInfo.
     */
    interface EditModeRecyclerViewAdapterDelegate {
        void onSelectChannelButtonClick();
    }

    /**
     * May stay unset; the select click handler checks for null before calling it.
     */
    public void setDelegate(EditModeRecyclerViewAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    EditModeRecyclerViewAdapter(ModeInfo modeInfo, Context context) {
        this.modeInfo = modeInfo;
        this.context = context;
    }

    @NonNull
    @Override
    public EditModeRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                     int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_mode_recycler_view_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditModeRecyclerViewAdapter.ViewHolder holder,
                                 int position) {
        // position runs from 0 to getItemCount() - 1, so the list must not change size without the
        // adapter being notified.
        ChannelModeInfo channelModeInfo = modeInfo.getChannelModeInfoList().get(position);
        // NVR rows put the device name on the upper line and the channel name on the main line;
        // other rows show only the device name and hide the upper line.
        if (channelModeInfo.isNVRChannel()) {
            holder.nvrNameTv.setText(channelModeInfo.getDeviceName());
            holder.deviceNameTv.setText(channelModeInfo.getChannelName());
            holder.nvrNameTv.setVisibility(View.VISIBLE);
        } else {
            holder.deviceNameTv.setText(channelModeInfo.getDeviceName());
            holder.nvrNameTv.setVisibility(View.GONE);
        }
        // The button mirrors the model on every bind so a recycled holder does not keep the
        // previous row's selection.
        holder.selectChannelButton.setSelected(channelModeInfo.isChannelSelected());
        // Unselected rows draw all four icons as state 3 without touching the stored states, so a
        // stored 0 is still drawn with the disable image while the row is unselected.
        if (channelModeInfo.isChannelSelected()) {
            holder.setPushImageRes(channelModeInfo.getPushState());
            holder.setRecordImageRes(channelModeInfo.getRecordState());
            holder.setSoundImageRes(channelModeInfo.getSoundState());
            holder.setEmailImageRes(channelModeInfo.getEmailState());
        } else {
            holder.setPushImageRes(3);
            holder.setRecordImageRes(3);
            holder.setSoundImageRes(3);
            holder.setEmailImageRes(3);
        }

        // Only the last row hides its divider: with 3 rows, position 2 hides it while 0 and 1 show
        // it. Both branches are needed because holders are reused across positions.
        if(position == modeInfo.getChannelModeInfoList().size()-1){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // The listeners are set once per holder and read currentMode at click time, so this
        // assignment points them at the row just bound.
        holder.currentMode = channelModeInfo;
    }

    @Override
    public int getItemCount() {
        return modeInfo.getChannelModeInfoList().size();
    }

    public ModeInfo getModeInfo() {
        return modeInfo;
    }

    /**
     * Caches the row's views and the ChannelModeInfo it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nvrNameTv;
        private TextView deviceNameTv;
        private ImageView selectChannelButton;
        private ImageView pushImageView;
        private ImageView recordImageView;
        private ImageView soundImageView;
        private ImageView emailImageView;
        private ChannelModeInfo currentMode;

        private View bottomLine;


        public ViewHolder(View itemView) {
            super(itemView);
            // The action1 to action4 IDs map to push, record, sound and email, in that order.
            nvrNameTv = itemView.findViewById(R.id.edit_mode_nvr_name);
            deviceNameTv = itemView.findViewById(R.id.edit_mode_device_name);
            pushImageView = itemView.findViewById(R.id.edit_mode_action1);
            recordImageView = itemView.findViewById(R.id.edit_mode_action2);
            soundImageView = itemView.findViewById(R.id.edit_mode_action3);
            emailImageView = itemView.findViewById(R.id.edit_mode_action4);
            selectChannelButton = itemView.findViewById(R.id.select_channel_button);

            bottomLine = itemView.findViewById(R.id.item_bottom_line);
            // Listeners are attached once here, not on each bind.
            setListener();
        }

        /**
         * Returns the on string for state 1 and the off string for any other value.
         */
        private String getTipTest(int modeState) {
            if (modeState == 1) {
                return Utility.getResString(R.string.common_view_on_button);
            }
            return Utility.getResString(R.string.common_view_off_button);
        }

        public void setListener() {
            pushImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on an unselected row are ignored. Only states 1 and 2 swap: a push icon
                    // in state 1 stores 2 and shows the off image. A state of 0 or 3 is left as it
                    // is, and the icon is not redrawn.
                    if (!currentMode.isChannelSelected()) return;
                    if (currentMode.getPushState() == 1) {
                        currentMode.setPushState(2);
                        setPushImageRes(currentMode.getPushState());
                    } else if (currentMode.getPushState() == 2) {
                        currentMode.setPushState(1);
                        setPushImageRes(currentMode.getPushState());
                    }

                }
            });
            // Same rule as push: ignored while unselected, 1 and 2 swap, other states are left
            // alone.
            recordImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentMode.isChannelSelected()) return;
                    if (currentMode.getRecordState() == 1) {
                        currentMode.setRecordState(2);
                        setRecordImageRes(currentMode.getRecordState());
                    } else if (currentMode.getRecordState() == 2) {
                        currentMode.setRecordState(1);
                        setRecordImageRes(currentMode.getRecordState());
                    }
                }
            });
            // Same rule as push, applied to the sound state.
            soundImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentMode.isChannelSelected()) return;
                    if (currentMode.getSoundState() == 1) {
                        currentMode.setSoundState(2);
                        setSoundImageRes(currentMode.getSoundState());
                    } else if (currentMode.getSoundState() == 2) {
                        currentMode.setSoundState(1);
                        setSoundImageRes(currentMode.getSoundState());
                    }

                }
            });
            // Same rule as push, applied to the email state.
            emailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!currentMode.isChannelSelected()) return;
                    if (currentMode.getEmailState() == 1) {
                        currentMode.setEmailState(2);
                        setEmailImageRes(currentMode.getEmailState());
                    } else if (currentMode.getEmailState() == 2) {
                        currentMode.setEmailState(1);
                        setEmailImageRes(currentMode.getEmailState());
                    }

                }
            });

            selectChannelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new selection is the inverse of the button's current state. The button
                    // and the model are both updated before the action states are rewritten.
                    boolean isSelectedChannel = !selectChannelButton.isSelected();
                    selectChannelButton.setSelected(isSelectedChannel);
                    currentMode.setChannelSelected(isSelectedChannel);
                    // Reads back the value just set, so this matches isSelectedChannel.
                    if (selectChannelButton.isSelected()) {
                        // Turn every available action on; unavailable ones stay none.
                        if (currentMode.getPushState() != 0) {
                            currentMode.setPushState(1);
                        } else {
                            currentMode.setPushState(0);
                        }
                        if (currentMode.getRecordState() != 0) {
                            currentMode.setRecordState(1);
                        } else {
                            currentMode.setRecordState(0);
                        }
                        if (currentMode.getSoundState() != 0) {
                            currentMode.setSoundState(1);
                        } else {
                            currentMode.setSoundState(0);
                        }
                        if (currentMode.getEmailState() != 0) {
                            currentMode.setEmailState(1);
                        } else {
                            currentMode.setEmailState(0);
                        }

                        // Icons are redrawn only after all four states have settled.
                        setPushImageRes(currentMode.getPushState());
                        setRecordImageRes(currentMode.getRecordState());
                        setSoundImageRes(currentMode.getSoundState());
                        setEmailImageRes(currentMode.getEmailState());
                    } else {
                        // Set all action image view to disable.
                        if (currentMode.getPushState() != 0) {
                            // Deselecting overwrites any nonzero state with 3, so the earlier on
                            // or off choice is lost. For example, push 2 becomes 3 on deselect and
                            // then 1 when selected again.
                            currentMode.setPushState(3);
                            setPushImageRes(currentMode.getPushState());
                        } else {
                            // A stored 0 stays 0 but is drawn with the disable image, matching how
                            // onBindViewHolder draws unselected rows.
                            setPushImageRes(3);
                        }
                        if (currentMode.getRecordState() != 0) {
                            currentMode.setRecordState(3);
                            setRecordImageRes(currentMode.getRecordState());
                        } else {
                            setRecordImageRes(3);
                        }
                        if (currentMode.getSoundState() != 0) {
                            currentMode.setSoundState(3);
                            setSoundImageRes(currentMode.getSoundState());
                        } else {
                            setSoundImageRes(3);
                        }
                        if (currentMode.getEmailState() != 0) {
                            currentMode.setEmailState(3);
                            setEmailImageRes(currentMode.getEmailState());
                        } else {
                            setEmailImageRes(3);
                        }
                    }
                    // The delegate runs last, after the model and the icons reflect the new
                    // selection.
                    if (delegate != null) {
                        delegate.onSelectChannelButtonClick();
                    }
                }
            });
        }

        /**
         * Maps a push state to its drawable. Values outside 0 to 3 leave the current image
         * unchanged.
         */
        private void setPushImageRes(int modeState) {
            switch (modeState) {
                case 1:
                    pushImageView.setImageResource(R.drawable.mode_action_push_on);
                    break;
                case 2:
                    pushImageView.setImageResource(R.drawable.mode_action_push_off);
                    break;
                case 0:
                    pushImageView.setImageResource(R.drawable.mode_action_push_none);
                    break;
                case 3:
                    pushImageView.setImageResource(R.drawable.mode_action_push_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Same mapping as setPushImageRes, using the record drawables.
         */
        private void setRecordImageRes(int modeState) {
            switch (modeState) {
                case 1:
                    recordImageView.setImageResource(R.drawable.mode_action_record_on);
                    break;
                case 2:
                    recordImageView.setImageResource(R.drawable.mode_action_record_off);
                    break;
                case 0:
                    recordImageView.setImageResource(R.drawable.mode_action_record_none);
                    break;
                case 3:
                    recordImageView.setImageResource(R.drawable.mode_action_record_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Same mapping as setPushImageRes, using the sound drawables.
         */
        private void setSoundImageRes(int modeState) {
            switch (modeState) {
                case 1:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_on);
                    break;
                case 2:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_off);
                    break;
                case 0:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_none);
                    break;
                case 3:
                    soundImageView.setImageResource(R.drawable.mode_action_sound_disable);
                    break;
                default:
                    break;
            }
        }

        /**
         * Same mapping as setPushImageRes, using the email drawables.
         */
        private void setEmailImageRes(int modeState) {
            switch (modeState) {
                case 1:
                    emailImageView.setImageResource(R.drawable.mode_action_email_on);
                    break;
                case 2:
                    emailImageView.setImageResource(R.drawable.mode_action_email_off);
                    break;
                case 0:
                    emailImageView.setImageResource(R.drawable.mode_action_email_none);
                    break;
                case 3:
                    emailImageView.setImageResource(R.drawable.mode_action_email_disable);
                    break;
                default:
                    break;
            }
        }
    }
}
