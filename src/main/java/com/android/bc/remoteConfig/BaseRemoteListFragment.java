package com.android.bc.remoteConfig;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;

/**
 * Base of the settings screens that are one list of rows (toggles, sub-pages) shown by mAdapter
 * once loaded; a tapped or switched row comes to onItemEvent.
 */
public abstract class BaseRemoteListFragment extends BaseRemoteLoadFragment
        implements BCRemoteRecyclerAdapter.OnItemEventListener {

    protected BCRemoteRecyclerAdapter mAdapter;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_recycler_list_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.remote_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BCRemoteRecyclerAdapter(null);
        mAdapter.setOnItemEventListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
