/*
 * Shows a list of devices as selectable rows in a RecyclerView and remembers one selected index,
 * drawn in blue while every other row is gray. setModel replaces the list and the selection
 * together. Any change to the selection calls notifyDataSetChanged, so all rows are rebound. Taps
 * are passed to an OnItemClickListener along with whether the tap moved the selection.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class VideoDeviceAdapter extends RecyclerView.Adapter<VideoDeviceAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setModel runs; setModel keeps the caller's list
     * object itself rather than a copy.
     */
    private List<VideoSelectDrawer.DeviceInfo> mList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    private LayoutInflater inf;
    private Context mContext;
    /**
     * -1 means nothing is selected; getIsHasSelectedPosition treats any negative value that way.
     */
    private int mSelectedIndex = -1;

    public VideoDeviceAdapter(Context context){
        inf = LayoutInflater.from(context);
    }

    @Override
    public VideoDeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inf.inflate(R.layout.video_device_adapter_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoDeviceAdapter.ViewHolder viewHolder, int position) {
        if(viewHolder == null){
            return;
        }
        // The click handler is attached only if a listener is already set when the row is bound;
        // rows bound earlier get it on their next rebind.
        if(mOnItemClickListener != null){
            itemOnClick(viewHolder);
        }
        viewHolder.itemName.setText(mList.get(position).name);
        if(mSelectedIndex == position){
            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
        }else{
            viewHolder.itemName.setTextColor(Utility.getResColor(R.color.gray_text));
        }
        viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);
        // INVISIBLE rather than GONE keeps the icon's space in the layout when the device has no
        // plan.
        viewHolder.planDeviceImg.setVisibility(mList.get(position).isPlanDevice ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        ImageView planDeviceImg;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            planDeviceImg = (ImageView) itemView.findViewById(R.id.plan_device_img);
        }
    }

    public void setSelectedPosition(int selectedPosition){
        this.mSelectedIndex = selectedPosition;
        notifyDataSetChanged();
    }

    public boolean getIsHasSelectedPosition(){
        return mSelectedIndex >= 0;
    }

    private void itemOnClick(final VideoDeviceAdapter.ViewHolder holder){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped rather than captured at bind time.
                int position = holder.getLayoutPosition();
                // This must be computed before setSelectedPosition overwrites mSelectedIndex. With
                // row 2 selected, tapping row 2 gives false and tapping row 4 gives true.
                boolean isChanged = (position != mSelectedIndex);
                setSelectedPosition(position);
                mOnItemClickListener.onItemClickListener(holder.itemView, position, isChanged);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClickListener(View itemView, int position, boolean isItemChanged);
    }

    public void setModel(List<VideoSelectDrawer.DeviceInfo> nameList, int selectedIndex){
        mList = nameList;
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
