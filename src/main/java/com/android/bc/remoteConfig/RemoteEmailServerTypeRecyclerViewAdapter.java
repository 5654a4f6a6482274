/*
 * Shows the server choices as rows with a title, a detail line, a check mark, a divider style and
 * a tips icon on the selected other row. A tap marks that row as the only selected one, rebinds
 * every row and passes the row's server type to the delegate. The adapter keeps the caller's list
 * by reference and changes its selection flags in place. setOtherTypeIndex records which row is
 * the other entry, so setOtherServerType can later rewrite that row's server type.
 */
package com.android.bc.remoteConfig;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

import java.util.ArrayList;

public class RemoteEmailServerTypeRecyclerViewAdapter extends RecyclerView.Adapter<RemoteEmailServerTypeRecyclerViewAdapter.ServerTypeRecyclerViewHolder> {

    private ArrayList<EmailServerTypeListModel> mData;

    /**
     * Callback that receives the server type of a tapped row.
     */
    interface RemoteEmailServerTypeRecyclerViewDelegate {
        void onItemSelect(String serverType);
    }

    private RemoteEmailServerTypeRecyclerViewDelegate mDelegate;

    public RemoteEmailServerTypeRecyclerViewAdapter(ArrayList<EmailServerTypeListModel> data, RemoteEmailServerTypeRecyclerViewDelegate delegate) {
        mData = data;
        mDelegate = delegate;
    }

    @NonNull
    @Override
    public ServerTypeRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_email_server_type_list_item, parent, false);
        return new ServerTypeRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerTypeRecyclerViewHolder holder, final int position) {

        // INVISIBLE, not GONE, keeps room for the check mark so titles stay aligned.
        if (mData.get(position).mIsSelected) {
            holder.mSelectedImageView.setVisibility(ImageView.VISIBLE);
        } else {
            holder.mSelectedImageView.setVisibility(ImageView.INVISIBLE);
        }

        holder.mTitleTv.setText(mData.get(position).mTitle);
        holder.mDetailTv.setText(mData.get(position).mDetail);

        // Delivery types other than LINE_TYPE and SHADOW_TYPE leave the recycled view's earlier
        // background in place.
        if (EmailServerTypeListModel.LINE_TYPE == mData.get(position).mDeliverType) {
            holder.mDeliverView.setBackgroundResource(R.drawable.shape_line_remote);
        } else if (mData.get(position).mDeliverType == EmailServerTypeListModel.SHADOW_TYPE) {
            holder.mDeliverView.setBackgroundResource(R.drawable.shadow_shape);
        }

        // The tips icon needs both flags, so it appears only on the other row while that row is
        // selected.
        if (mData.get(position).mIsOtherServer && mData.get(position).mIsSelected) {
            holder.mOtherTipsImageView.setVisibility(ImageView.VISIBLE);
        } else {
            holder.mOtherTipsImageView.setVisibility(ImageView.GONE);
        }

        holder.mContainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting one keeps single selection, even if several
                // rows started selected.
                for (EmailServerTypeListModel model :
                        mData) {
                    model.mIsSelected = false;
                }

                mData.get(holder.getAdapterPosition()).mIsSelected = true;

                // Rebinds all rows, so the previous check mark disappears and the tips icon
                // updates.
                notifyDataSetChanged();

                // The delegate is optional; with null, taps only change the selection.
                if (mDelegate != null) {
                    mDelegate.onItemSelect(mData.get(position).mServerType);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the live list, so changes through it affect the rows shown.
     */
    public ArrayList<EmailServerTypeListModel> getData() {
        return mData;
    }

    class ServerTypeRecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView mSelectedImageView;
        private ImageView mOtherTipsImageView;
        private TextView mTitleTv;
        private TextView mDetailTv;
        private LinearLayout mContainLayout;
        private View mDeliverView;

        ServerTypeRecyclerViewHolder(View itemView) {
            super(itemView);

            mContainLayout = (LinearLayout) itemView.findViewById(R.id.server_item_layout);
            mTitleTv = (TextView) itemView.findViewById(R.id.email_server_type_title_tv);
            mDetailTv = (TextView) itemView.findViewById(R.id.email_server_type_detail_tv);
            mSelectedImageView = (ImageView) itemView.findViewById(R.id.server_selected_image_view);
            mOtherTipsImageView = (ImageView) itemView.findViewById(R.id.other_item_tips_image);
            mDeliverView = itemView.findViewById(R.id.email_server_type_deliver_view);
        }
    }

    /**
     * mDetail is the text shown under the title; mServerType is the value handed to the delegate
     * on a tap.
     */
    static class EmailServerTypeListModel {
        boolean mIsSelected;
        boolean mIsOtherServer;
        String mTitle;
        String mDetail;
        String mServerType;
        int mDeliverType;

        /**
         * Divider styles for mDeliverType: LINE_TYPE draws a line and SHADOW_TYPE a shadow.
         */
        static final int LINE_TYPE = 1;
        static final int SHADOW_TYPE = 0;

        EmailServerTypeListModel(boolean isSelected, String title, String detail, boolean isOtherServer, int deliverType, String serverType) {
            mIsSelected = isSelected;
            mIsOtherServer = isOtherServer;
            mTitle = title;
            mDetail = detail;
            mDeliverType = deliverType;
            mServerType = serverType;
        }
    }

    /**
     * Must be called before setOtherServerType; until then the index is 0.
     */
    public void setOtherTypeIndex(int otherTypeIndex) {
        mOtherTypeIndex = otherTypeIndex;
    }

    /**
     * Changes only the server type, not the detail text. Callers must notify the adapter
     * afterwards, as onSaveOtherServerType does.
     */
    public void setOtherServerType(String otherServerType) {
        mData.get(mOtherTypeIndex).mServerType = otherServerType;
    }

    private int mOtherTypeIndex;
}
