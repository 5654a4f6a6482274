/*
 * A RecyclerView adapter that shows a list of integer values as tappable rows, with one optional
 * selected row in blue and chosen values shown disabled. Selection is kept as an index into the
 * list, where -1 means nothing is selected. Binding decides each row's color, label and click
 * handler from that index and the disabled-value list. Tapping an enabled row stores its position,
 * redraws every row, and passes position, value and whether the selection changed to one listener.
 * setModel only swaps the list, so the caller must trigger a refresh itself.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class DateSpinnerAdapter extends RecyclerView.Adapter<DateSpinnerAdapter.ViewHolder> {

    /**
     * Special list value; a row holding it is labelled with the "All" string instead of the
     * number, and a click on it passes Integer.MAX_VALUE to the listener as the value.
     */
    public static final int ALL = Integer.MAX_VALUE;
    public static final int ALL_INDEX = 0;

    private Context mContext;

    private LayoutInflater inf;
    private List<Integer> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private List<Integer> mDisableValueList = new ArrayList<>();
    /**
     * -1 means no selection; getIsHasSelectedPosition, isSelectNone and getSelectedValue all test
     * for a negative index.
     */
    private int mSelectedIndex = -1;

    public DateSpinnerAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inf.inflate(R.layout.video_date_spinner_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        }
        final int value = mList.get(position);

        viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);

        // A null disable list counts as "nothing disabled", so every row is bound as enabled.
        if (mDisableValueList == null || !mDisableValueList.contains(value)) {
            // The click handler is attached again on every bind, because recycled holders may have
            // had it removed while showing a disabled value.
            itemOnClick(viewHolder);
            Log.d(this.getClass().getName(), "fortest (onBindViewHolder) --- mSelectedIndex = " + mSelectedIndex);
            if (mSelectedIndex == position) {
                viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
            } else {
                viewHolder.itemName.setTextColor(Utility.getResColor(R.color.gray_text));
            }
        } else {
            // Clearing the listener here makes a recycled holder that was enabled before ignore
            // taps now.
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        }

        // A value of ALL (Integer.MAX_VALUE) shows the "All" label instead of the number
        if (value == DateSpinnerAdapter.ALL) {
            viewHolder.itemName.setText(R.string.common_view_all_button);
        } else {
            viewHolder.itemName.setText("" + String.valueOf(mList.get(position)));
        }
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

    //Set which values should be shown as disabled
    public void setDisableValueList(List<Integer> disableValues) {
        // The caller's list is stored as is, not copied, so enableAll later empties that same list
        // object.
        mDisableValueList = disableValues;
        notifyDataSetChanged();
    }

    //Clear the disabled values so every item is enabled again
    public void enableAll() {
        if (mDisableValueList != null) {
            mDisableValueList.clear();
            notifyDataSetChanged();
        }
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at bind time, so it
                // matches the current layout even if rows were rebound since.
                int position = holder.getLayoutPosition();
                Log.d(this.getClass().getName(), "fortest (onClick) ---position = " + position);
                // Example: row 2 is selected; tapping row 2 gives false and tapping row 0 gives
                // true, so the listener can skip reloading for a repeated tap.
                boolean needFetchData = (position != mSelectedIndex);
                setSelectedPosition(position);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(holder.itemView, position, mList.get(position), needFetchData);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setModel(List<Integer> positionNameList) {
        // No notifyDataSetChanged here, and mSelectedIndex is kept, so the old index may point
        // past the end of a shorter list.
        mList = positionNameList;
    }

    public int getSelectedValue() {
        // The bounds check covers an index left over from a longer list: with 3 items and index 5
        // this returns -1.
        if (mSelectedIndex >= 0 && mSelectedIndex < mList.size()) {
            return mList.get(mSelectedIndex);
        } else {
            return -1;
        }
    }

    public void selectNone() {
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    public boolean isSelectNone() {
        return (mSelectedIndex < 0);
    }

    public List<Integer> getList() {
        return mList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View v, int position, int value, boolean needFetchData);
    }
}
