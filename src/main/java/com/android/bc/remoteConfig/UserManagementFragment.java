/*
 * Shows the selected device's user accounts in two lists, administrators and common users, and
 * opens the add and edit pages for them. reloadData runs a get-user-config request on the device's
 * own queue and waits for its result through a UIHandler callback. On success, refreshDataAndItems
 * rebuilds both adapters from the device's user list. Every user row is keyed by that user's index
 * in the full list, and the item listeners parse the key back to find the user. The add and edit
 * pages are given a listener that calls reloadData, so the lists refresh after a change.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start hidden; they are filled only after the device answers the get-user-config
 * request.
 */
public class UserManagementFragment extends BaseRemoteLoadFragment {
    /**********
     * view
     **********/

    public static final int ADD_ADMIN_KEY = -3;
    /**
     * Tags of the "add" rows in the two lists. They are negative so they can never equal a user
     * row's key, which is a list index and so is zero or more.
     */
    public static final int ADD_USER_KEY = -4;

    private RecyclerView mAdminReView, mCommonUserReView;

    /**********
     * data
     **********/
    private BCRemoteRecyclerAdapter mCommonUserAdapter;
    private BCRemoteRecyclerAdapter mAdministratorAdapter;

    /**********
     * callback
     **********/
    private ICallbackDelegate mGetUserCfgCallback;


    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_management_page;
    }

    @Override
    protected void findContainerChildViews() {
        mAdminReView = (RecyclerView) getView().findViewById(R.id.administrator_user_list);
        // Both adapters start empty and receive their items in refreshDataAndItems.
        mAdministratorAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mAdminReView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mAdminReView.setAdapter(mAdministratorAdapter);

        mCommonUserReView = (RecyclerView) getView().findViewById(R.id.common_user_list);
        mCommonUserAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mCommonUserReView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mCommonUserReView.setAdapter(mCommonUserAdapter);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_user_manager_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        reloadData();
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    /**
     * Sends the get-user-config command and lets the registered callback set the final load mode.
     */
    private void reloadData() {
        // 0: loading, 1: success, -1: failed
        setLoadMode(0);

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_USERCFG;
        final Device selGlobalDevice = getGlobalSelDevice();

        // The command runs on the device's own queue, not on the calling thread.
        selGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // When the device cannot be opened, the method stops here without setting a load
                // mode itself.
                if (!openDeviceAndRefreshUIBeforeGet(selGlobalDevice)) {
                    return;
                }

                int ret = selGlobalDevice.getUserCfgJni();
                // This return code means no callback will arrive, so the failed state has to be
                // set here or the page would stay in loading mode.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    setLoadMode(-1);
                    return;
                } else {
                    if (mGetUserCfgCallback == null) {
                        mGetUserCfgCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int rep) {
                                refreshDataAndItems();
                                setLoadMode(1);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int rep) {
                                setLoadMode(-1);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int rep) {
                                setLoadMode(-1);
                            }
                        };
                    }
                    // The callback is registered per command and device, so only the user-config
                    // reply for this device reaches it.
                    UIHandler.getInstance().addCallback(
                            bcCmdE,
                            selGlobalDevice,
                            mGetUserCfgCallback
                    );
                }
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {
        List<BCUser> userList = getUserList();
        if (userList == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- userList is null");
        } else {
            List<BCUser> adminList = new ArrayList<>();
            List<BCUser> commonUserList = new ArrayList<>();
            List<Viewable> adminItemList = new ArrayList<>();
            List<Viewable> commonUserItemList = new ArrayList<>();

            //分类数据
            for (int i = 0; i < userList.size(); i++) {
                BCUser user = userList.get(i);
                if (user.getIsAdministrator()) {
                    adminList.add(user);
                }
                if (user.getIsCommonUser()) {
                    commonUserList.add(user);
                }
                Log.d(this.getClass().getName(), "fortest (refreshDataAndItems) --- user = " + user.getUserName());
            }

            //构建item
            final Device selGlobalDevice = getGlobalSelDevice();
            // The add-administrator row is offered only when the device supports adding and
            // deleting users and the logged-in account is a super admin.
            boolean isShowAddAdmin = false;
            if (selGlobalDevice.isSupportUserAddDel() && selGlobalDevice.getIsSuperAdmin()) {
                isShowAddAdmin = true;
            }

            for (int i = 0; i < userList.size(); i++) {
                BCUser user = userList.get(i);
                if (user.getIsAdministrator()) {
                    // The last admin row is flagged only when no add-admin row follows it.
                    boolean isLastAdminItem = !isShowAddAdmin && adminList.indexOf(user) == adminList.size() - 1;

                    adminItemList.add(new RemoteSubItem(
                            isLastAdminItem,
                            i + "", //use this as key
                            user.getUserName(),
                            ""
                    ));
                }

                if (user.getIsCommonUser()) {
                    commonUserItemList.add(new RemoteSubItem(
                            false,
                            i + "",
                            user.getUserName(),
                            ""
                    ));
                }
                Log.d(this.getClass().getName(), "fortest (refreshDataAndItems) --- user = " + user.getUserName());
            }

            if (isShowAddAdmin) {
                RemoteNormalItem remoteNormalItem = new RemoteNormalItem(ADD_ADMIN_KEY,
                        Utility.getResString(R.string.remote_config_user_manager_page_add_administrator),
                        true,
                        false);
                remoteNormalItem.setTextColor(Utility.getResColor(R.color.common_blue_text));
                adminItemList.add(remoteNormalItem);
            }

            // The add-common-user row is always appended, whatever the device supports.
            RemoteNormalItem addUserEntry = new RemoteNormalItem(ADD_USER_KEY,
                    Utility.getResString(R.string.remote_config_user_manager_page_add_common_user),
                    true,
                    false);
            addUserEntry.setTextColor(Utility.getResColor(R.color.common_blue_text));
            commonUserItemList.add(addUserEntry);

            //加载数据
            mAdministratorAdapter.loadData(adminItemList);
            mCommonUserAdapter.loadData(commonUserItemList);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mAdministratorAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (tag.equals(ADD_ADMIN_KEY + "")) {
                    AddUserFragment addUserFragment = new AddUserFragment();
                    // 1: administrator level
                    addUserFragment.setUserLevel(1);
                    // TITLE_RES is static, so it has to be set before each navigation, or the page
                    // would keep the title from the last add page that was opened.
                    AddUserFragment.TITLE_RES = R.string.remote_config_user_manager_page_add_administrator;
                    addUserFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                        @Override
                        public void onReload() {
                            reloadData();
                        }
                    });
                    goToSubFragment(addUserFragment);
                } else {
                    List<BCUser> userList = getUserList();
                    int index = -1;
                    // A tag that is not a number leaves index at -1, so the bounds check below
                    // ignores the tap.
                    try {
                        index = Integer.parseInt(tag);
                    } catch (Exception e) {

                    }
                    // The list is fetched again at tap time, so an index from an older item list
                    // that is now out of range is ignored rather than throwing.
                    if (index >= 0 && index < userList.size()) {
                        BCUser user = userList.get(index);
                        UserModifyFragment userModifyFragment = new UserModifyFragment();
                        userModifyFragment.setSelUser(user);
                        userModifyFragment.setOnPwModifySuccessListener(new UserModifyFragment.OnPwModifySuccessListener() {
                            @Override
                            public void onPwModifySuccess() {
                                reloadData();
                            }
                        });
                        goToSubFragment(userModifyFragment);
                    }


                }
            }
        });

        mCommonUserAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (tag.equals(ADD_USER_KEY + "")) {
                    AddUserFragment addUserFragment = new AddUserFragment();
                    // 0: common user level
                    addUserFragment.setUserLevel(0);
                    AddUserFragment.TITLE_RES = R.string.remote_config_user_manager_page_add_common_user;
                    addUserFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                        @Override
                        public void onReload() {
                            reloadData();
                        }
                    });
                    goToSubFragment(addUserFragment);
                } else {
                    List<BCUser> userList = getUserList();
                    int index = -1;
                    try {
                        index = Integer.parseInt(tag);
                    } catch (Exception e) {

                    }
                    if (index >= 0 && index < userList.size()) {
                        BCUser user = userList.get(index);
                        UserModifyFragment userModifyFragment = new UserModifyFragment();
                        userModifyFragment.setSelUser(user);
                        userModifyFragment.setOnPwModifySuccessListener(new UserModifyFragment.OnPwModifySuccessListener() {
                            @Override
                            public void onPwModifySuccess() {
                                reloadData();
                            }
                        });
                        goToSubFragment(userModifyFragment);

                        Log.d(this.getClass().getName(), "fortest (onItemEvent) mCommonUserAdapter--- index =" + index);
                    }
                }
            }
        });
    }


    /**********
     * private
     **********/
    private List<BCUser> getUserList() {
        final Device selGlobalDevice = getGlobalSelDevice();

        ArrayList<BCUser> userList = selGlobalDevice.getUserList();
        if (userList == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- userList is null");
            userList = new ArrayList<>();
        }

        return userList;
    }

    @Override
    protected void onTitleRightButtonClick() {
        // nothing to do
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Removes the get-user-config callback for the device when the page is destroyed, so a
        // late reply does not update a dead fragment.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetUserCfgCallback);
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }
}
