/*
 * Shows the seven day labels of the edit page as a grid of toggles for copying the edited day to
 * other days. The current day is drawn greyed out and cannot be toggled. Once a listener is set,
 * tapping any other day adds its index to or removes it from mCopytoDayList, notifies the listener
 * with that list and rebinds every item so the selected border updates.
 */
package com.android.bc.remoteConfig.OutputSchedule;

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

/**
 * Adapter of copy to calendar in schedule edit page.
 */
public class CopyToAdapter extends RecyclerView.Adapter<CopyToAdapter.ViewHolder> {

    private List<String> data;

    /**
     * The position that is shown disabled and is never toggled.
     */
    private int mCurrentDayIndex;

    private Context mContext;

    private LayoutInflater inf;

    /**
     * Positions currently chosen, kept in tap order. The same list instance is handed to the
     * listener and returned by getCopytoDayList.
     */
    private List <Integer> mCopytoDayList = new ArrayList<>();

    private OnCopyToChangeListener mOnCopyToChangeListener;

    public CopyToAdapter(Context context, List<String> data, int currentDayIndex) {
        this.mContext = context;
        this.data = data;
        this.mCurrentDayIndex = currentDayIndex;
        inf = LayoutInflater.from(context);
    }


    public void setOnCopyToChangeListener(OnCopyToChangeListener mOnCopyToChangeListener) {
        this.mOnCopyToChangeListener = mOnCopyToChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = inf.inflate(R.layout.copyto_item_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if (viewHolder != null) {
            boolean isDisable;

            if(i == mCurrentDayIndex){
                isDisable = true;
            } else {
                isDisable = false;
            }

            // Handlers are installed or cleared on every bind because holders are reused across
            // positions, so a holder recycled onto the current day must not keep an earlier
            // handler. No handler is installed until a listener has been set.
            if(mOnCopyToChangeListener != null && !isDisable){
                itemOnClick(viewHolder);
            } else {
                viewHolder.itemView.setOnClickListener(null);
            }

            boolean isSel = mCopytoDayList.contains(i);


            viewHolder.copytoTv.setText(data.get(i));
            // Disabled days get grey text and a disabled border. Other days get a selected or
            // plain border depending on whether they are in the chosen list.
            viewHolder.copytoTv.setTextColor((isDisable) ? Utility.getResColor(R.color.black_light_cccccc) :
                    Utility.getResColor(R.color.black_level_one_333333));
            viewHolder.copytoTv.setBackgroundResource((isDisable) ? R.drawable.tv_border_disable :
                    (isSel) ? R.drawable.tv_border_rect_sel : R.drawable.tv_border_rect);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView copytoTv;

        public ViewHolder(View itemView) {
            super(itemView);
            copytoTv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    private void itemOnClick(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct if the holder has moved.
                int position = holder.getLayoutPosition();
                if (mCopytoDayList.contains(position)) {
                    // indexOf turns the value into an index so remove(int) drops that element;
                    // passing position itself would remove whatever sits at that index instead.
                    mCopytoDayList.remove(mCopytoDayList.indexOf(position));
                } else {
                    mCopytoDayList.add(position);
                }
                mOnCopyToChangeListener.onCopyToChange(mCopytoDayList);

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the labels and the disabled position but keeps the chosen list.
     */
    public void setData(List<String> data, int currentDayIndex){
        this.data = data;
        this.mCurrentDayIndex = currentDayIndex;
    }

    public List<Integer> getCopytoDayList(){
        return mCopytoDayList;
    }

    public interface OnCopyToChangeListener{
        void onCopyToChange(List<Integer> copytoDayList);
    }
}
