/*
 * A RecyclerView adapter for a list of strings with a single highlighted choice, where -1 means no
 * choice. setModel replaces the list and the starting selection together, then refreshes. A tap
 * stores the tapped position, redraws, and tells the listener whether the choice changed.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.ViewHolder> {

    private Context mContext;

    private LayoutInflater inf;
    private List<String> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Negative means nothing is selected, which is what getIsHasSelectedPosition checks.
     */
    private int mSelectedIndex = -1;

    public SingleSelectAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inf.inflate(R.layout.single_select_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (null == viewHolder) {
            return;
        }

        // Taps are wired only if a listener was set before this bind, so a listener set later has
        // no effect until the rows are bound again.
        if (null != mOnItemClickListener) {
            itemOnClick(viewHolder);
        }

        viewHolder.itemName.setText(mList.get(position));

        if (mSelectedIndex == position) {
            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
        } else {
            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.gray_text));
        }

        viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //Just set selected position for UI display, no trigger onclick event.
    public void setSelectedPosition(int position) {
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    public boolean getIsHasSelectedPosition() {
        return (mSelectedIndex >= 0);
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at tap time, so it reflects the rows as they are now
                // shown.
                int position = holder.getLayoutPosition();
                // Example: with row 1 selected, tapping row 1 gives false and tapping row 3 gives
                // true.
                boolean needFetchData = (position != mSelectedIndex);
                setSelectedPosition(position);
                // No null check here, because this handler is only attached when the listener was
                // non-null at bind time.
                mOnItemClickListener.onItemClickListener(holder.itemView, position, needFetchData);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * initIndex is not checked against the list size; -1 starts with no row highlighted.
     */
    public void setModel(List<String> nameList, int initIndex) {
        mSelectedIndex = initIndex;
        mList = nameList;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClickListener(View v, int position, boolean needFetchData);
    }
}
