/*
 * Shows the FTP upload screen for the channel being edited. On entry it asks the device for that
 * channel's FTP task, then builds a list holding a settings row and either an upload toggle (IPC
 * device) or a row that opens per-channel upload settings. Toggling sends the new enable flag
 * together with the existing time table; a failure or timeout rebuilds the list from the channel's
 * stored task. Opening the settings page keeps the Bundle passed to it as arguments, and the next
 * time this fragment becomes visible its INPUT_FINISHED flag decides between running an FTP test
 * and rebuilding the list.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.component.TestFtpDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FTPHomeFragment extends TempBaseLoadingFragment{

  /**
   * Key of the boolean in mCallback that is read when this fragment becomes visible again.
   */
  public final static String INPUT_FINISHED = "INPUT_FINISHED";

  /**
   * Tags passed to the list rows and returned in item events, telling which row raised the event.
   */
  private final static String FTP_SETTING = "FTP_SETTING";
  private final static String FTP_UPLOAD = "FTP_UPLOAD";

  private BCNavigationBar mNavFtpHome;
  private RecyclerView mRecyclerView;
  private BCRemoteRecyclerAdapter mRecyclerAdapter;

  /**
   * Non-null only from goSetFragment until the next onFragmentVisible, which reads and then clears
   * it.
   */
  private Bundle mCallback;

  private Channel mChannel;
  private Device mDevice;

  private ICallbackDelegate getConfigDelegate;
  private ICallbackDelegate mGetTaskDelegate;
  private ICallbackDelegate mTestDelegate;

  private boolean mToggleValue;

  /**
   * The test dialog offers a skip button, which sets this field back to null so that late test
   * results show nothing.
   */
  private AlertDialog mTestDialog;

  @Override
  protected int getContainerLayoutRes() {
    return R.layout.ftp_config_fragment;
  }

  @Override
  protected boolean isHideContainerByDefault() {
    return false;
  }

  @Override
  protected void onFragmentVisible() {
    super.onFragmentVisible();
    if (mCallback!= null){
      boolean isInputFinished = mCallback.getBoolean(INPUT_FINISHED);
      // The test runs only when the settings page left INPUT_FINISHED true and the device's FTP
      // config reports test support; every other return just rebuilds the list.
      if (mDevice!=null&isInputFinished&&mDevice.getFtpConfigBean()!=null&&
              mDevice.getFtpConfigBean().bSupportTest){
        testConfig();
      } else {
        toggleFtpFailed();
      }
      // Clearing the Bundle makes this check run once per trip to the settings page.
      mCallback = null;
    }
  }

  @Override
  protected int getTitleTextRes() {
    return R.string.ftp_upload_settings_page_title;
  }

  @Override
  protected void findContainerChildViews() {
    mRecyclerView = (RecyclerView) getView().findViewById(R.id.rcy_ftp_home);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
    mRecyclerAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
      @Override
      public void onItemEvent(String tag, boolean toggleValue, Bundle data) {
        mToggleValue = toggleValue;
        if (FTP_UPLOAD.equals(tag)) {
          // On an IPC device the toggle switches this channel's upload directly; on other devices
          // the row opens SetFtpChannelFragment instead.
          if(mDevice.getIsIPCDevice()){
            reportEvent("REMOTE_CONFIG",toggleValue?"remoteFtpUploadTurnOn":"remoteFtpUploadTurnOff");
            toggleFtp(mChannel,toggleValue);
          } else {
            goToSubFragment(new SetFtpChannelFragment());
          }
        } else if (FTP_SETTING.equals(tag)) {
          reportEvent("REMOTE_CONFIG","remoteFtpSetting");
          goSetFragment();
        }
      }
    });
    mRecyclerView.setAdapter(mRecyclerAdapter);
  }

  @Override
  protected void callGetDataOnEnterPage() {
    mChannel = GlobalAppManager.getInstance().getEditChannel();
    mDevice = mChannel.getDevice();
    // 0: loading, 1: done, -1: failed
    setLoadMode(0);
        // The list is filled only after the task reply arrives, because getListItems reads
        // getFtpTaskInfoBean for IPC devices.
        mGetTaskDelegate = new ICallbackDelegate() {
          @Override
          public void successCallback(Object callbackObj, int param) {
            setLoadMode(1);
            mRecyclerAdapter.loadData(getListItems());
          }

          @Override
          public void failCallback(Object callbackObj, int param) {
            setLoadMode(-1);
          }

          @Override
          public void timeoutCallback(Object callbackObj, int param) {
            setLoadMode(-1);
          }
        };

        // onFail covers a command that could not be sent; mGetTaskDelegate handles the device's
        // reply to E_BC_CMD_GET_FTPTASK.
        mChannel.getDevice().postAsync(new Device.DeviceCommand() {
          @Override
          public int sendCommand() {
            return mChannel.remoteGetFtpTaskInfoJni();
          }

          @Override
          public void onFail(BC_DEVICE_STATE_E errCode, int timerId) {
            setLoadMode(-1);
          }
        }, BC_CMD_E.E_BC_CMD_GET_FTPTASK, mChannel, mGetTaskDelegate);

  }

  /**
   * Sends the enable flag with the channel's current time table, so the schedule itself is left as
   * it was. Without a task bean there is no time table to send, so the list is rebuilt instead.
   * The reply reaches mSetTaskDelegate, which is registered for every E_BC_CMD_SET_FTPTASK result.
   */
  private void toggleFtp(final Channel channel,final boolean isEnable){
    if (channel.getFtpTaskInfoBean()==null){
      toggleFtpFailed();
    } else {
      mDevice.post(new Runnable() {
        @Override
        public void run() {
          // This runs on the device's queue; the set command is sent only if the device can be
          // opened first.
          if(openDeviceAndRefreshUIBeforeSet(mDevice)){
            channel.remoteSetFtpTaskInfoJni(isEnable, channel.getFtpTaskInfoBean().getTimeTable());
          } else {
            // The list is rebuilt through runOnUiThread because this Runnable runs on the device's
            // queue.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                toggleFtpFailed();
              }
            });
          }
        }
      });
      UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK, mSetTaskDelegate);
    }
  }

  /**
   * Starts FTPSettingFragment with INPUT_FINISHED false; the same Bundle object stays in
   * mCallback, so onFragmentVisible reads the value it holds when this page returns.
   */
  private void goSetFragment(){
    mCallback = new Bundle();
    mCallback.putBoolean(INPUT_FINISHED, false);
    FTPSettingFragment fragment = new FTPSettingFragment();
    fragment.setArguments(mCallback);
    goToSubFragment(fragment);
  }

  /**
   * Rebuilds every row from the stored task bean, so a toggle shows the enable state the channel
   * still holds.
   */
  private void toggleFtpFailed(){
    mRecyclerAdapter.loadData(getListItems());
  }

  /**
   * Shows a wait dialog with a skip button, then sends the FTP test command. Every result first
   * checks mTestDialog: if the user skipped, nothing further appears.
   */
  private void testConfig(){
    BCDialogBuilder builder = new BCDialogBuilder(getActivity());
    mTestDialog = builder.setMessage(Utility.getResString(R.string.ftp_upload_settings_page_test_dialog_msg))
            .setPositiveButton(R.string.common_skip, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                mTestDialog = null;
              }
            }).create();
    mTestDialog.show();

    // TestFtpDialog type: 0 = success, 1 = failure
    mDevice.postAsync(new Device.DeviceCommand() {
      @Override
      public int sendCommand() {
        return mDevice.testFtpConfig();
      }

      @Override
      public void onFail(final BC_DEVICE_STATE_E errCode, final int timerId) {
        if (mTestDialog!=null){
          mTestDialog.dismiss();
          // A send failure shows the failure dialog, whose button opens the settings page again.
          new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              goSetFragment();
            }
          }).show();
        }
      }
    }, BC_CMD_E.E_BC_CMD_FTP_TEST, mTestDelegate = new ICallbackDelegate() {
      @Override
      public void successCallback(Object callbackObj, int param) {
        if (mTestDialog!=null){
          mTestDialog.dismiss();
          // Type 0 shows the success dialog with no button action.
          new TestFtpDialog(getActivity(), 0, null).show();
        }
      }

      @Override
      public void failCallback(Object callbackObj, int param) {
        if (mTestDialog!=null){
          mTestDialog.dismiss();
          new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              goSetFragment();
            }
          }).show();
        }
      }

      @Override
      public void timeoutCallback(Object callbackObj, int param) {
        if (mTestDialog!=null){
          mTestDialog.dismiss();
          // On timeout the failure dialog's button runs the whole test again instead of opening
          // the settings page.
          new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              testConfig();
            }
          }).show();
        }
      }
    });
  }


  /**
   * Only failure and timeout need work: both rebuild the list from stored state.
   */
  ICallbackDelegate mSetTaskDelegate = new ICallbackDelegate() {
    @Override
    public void successCallback(Object callbackObj, int param) {

    }

    @Override
    public void failCallback(Object callbackObj, int param) {
      toggleFtpFailed();
    }

    @Override
    public void timeoutCallback(Object callbackObj, int param) {
      toggleFtpFailed();
    }
  };

  @Override
  protected void refreshDataAndItems() {

  }

  @Override
  protected boolean onFragmentHiddenChanged(boolean hidden) {
    return false;
  }

  @Override
  protected void onTitleRightButtonClick() {

  }

  @Override
  protected void removeCallbacksOnDestroy() {
    // Removes all three delegates; mTestDelegate is set only once a test has run, hence the null
    // check.
    UIHandler.getInstance().removeCallback(mChannel, mGetTaskDelegate);
    UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK, mSetTaskDelegate);
    if (mTestDelegate != null) {
      UIHandler.getInstance().removeCallback(mDevice, mTestDelegate);
    }
  }

  @Override
  protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
    return null;
  }

  @Override
  public boolean onBackPressed() {
    // Returns true so the back press is consumed here after moving to the previous fragment.
    backToLastFragment();
    return true;
  }

  /**
   * Always begins with a blank row and the settings row. Non-IPC devices add the upload row only
   * if at least one sorted channel is not flagged video lost; for example, a device whose channels
   * are all video lost shows just two rows. IPC devices add a toggle whose state comes from the
   * channel's task bean.
   */
  private List<Viewable> getListItems(){
    List<Viewable> dataList = new ArrayList<>();
    dataList.add(new BlankItem());
    dataList.add(new RemoteSubItem(false, FTP_SETTING, Utility.getResString(R.string.ftp_upload_settings_page_ftp_settings), ""));
    if (!mChannel.getDevice().getIsIPCDevice()) {
      boolean hasSubChannel = false;
      // The loop stops at the first channel that is not flagged video lost.
      for (Channel channel : mChannel.getDevice().getChannelListSorted()) {
        if (!channel.getIsVideoLostFromSDK()){
          hasSubChannel = true;
          break;
        }
      }
      if (hasSubChannel){
        dataList.add(new RemoteSubItem(true, FTP_UPLOAD, Utility.getResString(R.string.ftp_upload_settings_page_upload_button), ""));
      }
    } else{

      ToggleItem item = new ToggleItem(FTP_UPLOAD, mChannel.getChannelName(), mChannel.getFtpTaskInfoBean().getIsEnable(), true);
      dataList.add(item);
    }
    return dataList;
  }
}
