/*
 * Binds the entries of a ModeInfoList to chip rows and hands taps and long presses to a delegate.
 * The delete button opens a confirmation dialog, and confirming it removes the mode from that
 * list. Each chip's state icon follows ModeInfo.getLoadState. Loading chips run an endless
 * rotation animator, which is tracked both on its holder and in mAnimators, so a rebind or
 * stopAllAnimators can end it.
 */
package com.android.bc.deviceList;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode chips in the device list header. A tap applies the mode, a long press edits it, and the
 * delete button removes it from the stored list after a confirmation. A chip shows its mode's load
 * state: 1 applying (spinning), 2 all set, 3 some failed.
 */
public class ModeRecyclerAdapter extends RecyclerView.Adapter<ModeRecyclerAdapter.ViewHolder> {
    private final ModeInfoList mModeInfoList;
    private final Context mContext;
    private final ModeRecyclerAdapterDelegate mDelegate;
    /**
     * Every spinner started and not yet ended. This lets stopAllAnimators reach them without
     * walking the visible rows.
     */
    private final List<ObjectAnimator> mAnimators = new ArrayList<>();

    public ModeRecyclerAdapter(ModeInfoList modeInfoList, Context context, ModeRecyclerAdapterDelegate delegate) {
        mModeInfoList = modeInfoList;
        mContext = context;
        mDelegate = delegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mode_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The mode is captured for the delete dialog. That dialog finds the mode again by
        // identity, because this bound position can go stale.
        final ModeInfo modeInfo = mModeInfoList.getModeInfoList().get(position);
        // getImageResIndex must be a valid index into modeImageResources, or the bind throws.
        holder.modeImage.setImageResource(ModeResourceIndex.modeImageResources[modeInfo.getImageResIndex()]);
        holder.modeName.setText(modeInfo.getModeName());
        setStateView(holder, modeInfo.getLoadState());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, because removals shift
                // later rows. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                mDelegate.onEditButtonClick(modeInfo, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDelegate.onEditButtonLongClick(holder.getAdapterPosition());
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(modeInfo);
            }
        });
    }

    private void setStateView(ViewHolder holder, int loadState) {
        // A recycled holder may still spin for the mode it showed before. Ending and forgetting
        // that animator keeps the spinner from carrying over to a mode that is not loading.
        if (holder.animator != null) {
            holder.animator.end();
            mAnimators.remove(holder.animator);
            holder.animator = null;
        }
        // Resets the angle left by an ended rotation, so a static icon is drawn upright.
        holder.stateImage.setRotation(0);
        switch (loadState) {
            case 1:
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.mode_loading);
                // One turn per second until the result arrives.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.stateImage, "rotation", 0f, 360f);
                animator.setDuration(1000);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
                holder.animator = animator;
                mAnimators.add(animator);
                break;
            case 2:
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.mode_success);
                break;
            case 3:
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.drawable.mode_fail);
                break;
            default:
                holder.stateImage.setVisibility(View.GONE);
                break;
        }
    }

    private void showDeleteDialog(final ModeInfo modeInfo) {
        new BCDialogBuilder(mContext)
                .setMessage(String.format(Utility.getResString(R.string.device_scene_page_delete_tip),
                        modeInfo.getModeName()))
                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mode is looked up again because an earlier delete may have moved it.
                        // If it is already gone, for example after a second dialog for the same
                        // mode is confirmed, indexOf gives -1 and nothing happens.
                        int index = mModeInfoList.getModeInfoList().indexOf(modeInfo);
                        if (index < 0) {
                            return;
                        }
                        mModeInfoList.getModeInfoList().remove(index);
                        // The shortened list is saved before the view and delegate are told, so
                        // they never see an unsaved state.
                        mModeInfoList.saveObjectToSp();
                        // Only this row is removed. Other chips keep their bound state and running
                        // spinners.
                        notifyItemRemoved(index);
                        // The delegate gets the count left after removal; deleting one of three
                        // modes passes 2.
                        mDelegate.onDeleteButtonClick(mModeInfoList.getModeInfoList().size());
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Ends every spinning state icon; the next bind shows the mode's new state.
     */
    public void stopAllAnimators() {
        // Holders still point to the animators ended here. Each holder's next setStateView ends
        // its animator again and drops it.
        for (ObjectAnimator animator : new ArrayList<>(mAnimators)) {
            animator.end();
        }
        mAnimators.clear();
    }

    @Override
    public int getItemCount() {
        // A null list counts as no chips rather than throwing.
        return mModeInfoList.getModeInfoList() == null ? 0 : mModeInfoList.getModeInfoList().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView modeImage;
        final TextView modeName;
        final ImageView stateImage;
        final View deleteButton;
        /**
         * The spinner of the currently bound mode, or null when that mode is not loading.
         */
        ObjectAnimator animator;

        ViewHolder(View itemView) {
            super(itemView);
            modeImage = (ImageView) itemView.findViewById(R.id.mode_item_image);
            modeName = (TextView) itemView.findViewById(R.id.mode_item_name);
            stateImage = (ImageView) itemView.findViewById(R.id.mode_item_state);
            deleteButton = itemView.findViewById(R.id.mode_item_delete);
        }
    }

    public interface ModeRecyclerAdapterDelegate {
        void onEditButtonLongClick(int adapterPosition);

        void onEditButtonClick(ModeInfo modeInfo, int adapterPosition);

        /**
         * @param modeSize the number of modes left
         */
        void onDeleteButtonClick(int modeSize);
    }
}
