/*
 * List of the text positions, named from a string array and always six rows long. A row is marked
 * when it is the current position and disabled when the other text holds it. A tap hands the
 * delegate the row's index, which is also the device value.
 */
package com.android.bc.remoteConfig;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Positions for the name or the date on the picture. The current position is marked, and the one
 * the other text takes is disabled, since both can't be at the same place.
 */
public class RemoteDisplayDialogRecyclerAdapter extends RecyclerView.Adapter<RemoteDisplayDialogRecyclerAdapter.PositionHolder> {

    public interface RemoteDisplayDialogDelegate {
        void onItemClick(int number);
    }

    /** Entries of settings_display_osd_positions; the device value is the index. */
    private static final int POSITION_COUNT = 6;

    private final RemoteDisplayDialogDelegate mDelegate;
    /**
     * Final, so the marking can change only by building a new adapter.
     */
    private final int mSelectedPosition;
    private final int mOtherPosition;
    private String[] mPositionNames;

    public RemoteDisplayDialogRecyclerAdapter(RemoteDisplayDialogDelegate delegate, int selectedPosition, int otherPosition) {
        mDelegate = delegate;
        mSelectedPosition = selectedPosition;
        mOtherPosition = otherPosition;
    }

    @Override
    public PositionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The names are read once, here, because the adapter has no Context until a parent view is
        // given.
        if (mPositionNames == null) {
            mPositionNames = parent.getResources().getStringArray(R.array.settings_display_osd_positions);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_display_position_item, parent, false);
        return new PositionHolder(view);
    }

    @Override
    public void onBindViewHolder(final PositionHolder holder, int position) {
        holder.mNameTv.setText(mPositionNames[position]);
        holder.mNameTv.setSelected(position == mSelectedPosition);
        // A disabled view doesn't turn touches into clicks, so the delegate never hears the other
        // text's position; e.g. selected 0 and other 3 marks row 0 and greys out row 3.
        holder.itemView.setEnabled(position != mOtherPosition);
        holder.mNameTv.setEnabled(position != mOtherPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    // getAdapterPosition is read at tap time instead of the bound position, so the
                    // index matches the row's current place.
                    mDelegate.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return POSITION_COUNT;
    }

    static class PositionHolder extends RecyclerView.ViewHolder {
        final TextView mNameTv;

        PositionHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.display_position_name);
        }
    }
}
