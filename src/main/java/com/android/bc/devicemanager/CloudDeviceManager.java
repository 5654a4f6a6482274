/*
 * Keeps the local device list in step with the devices bound to the cloud account, and binds local
 * devices to that account. syncDevicesFromCloud adds associated cloud devices that are missing
 * locally and renames devices still carrying the default name. addLocalDeviceToCloud refreshes the
 * account and waits 5000 ms. Unless the cloud list shows the device as already bound, it then
 * binds it with a server auth code and a JNI bind command. AddDeviceCallback stores a successful
 * bind on the device and in shared preferences.
 */
package com.android.bc.devicemanager;

import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.SetSmartHomeRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceManager {
    /**
     * Created on the first sync and reused by later ones; addLocalDeviceToCloud builds its own
     * instance.
     */
    private BindDeviceListManager deviceQueryManager;
    private static final CloudDeviceManager sInstance = new CloudDeviceManager();

    /**
     * AddDeviceCallback calls enableSmartHome only when this flag is true.
     */
    private static final boolean sSmartHomeEnabled = false;

    public static CloudDeviceManager getInstance() {
        return sInstance;
    }

    public void syncDevicesFromCloud() {
        if (deviceQueryManager == null)
            deviceQueryManager = new BindDeviceListManager();
        deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                for (UserDeviceListItemInfo info : userDeviceList) {
                    String uid = info.uid;
                    // Only an exact "associated" status creates a missing device. Entries with any
                    // other status can still rename a device that already exists.
                    boolean associated = "associated".equals(info.status);

                    // If this device for bind is already in default db
                    Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
                    if (device == null && associated) {
                        //如果本地不存在而云端有绑定的设备，添加设备
                        device = new Device();
                        device.setDeviceUid(uid);
                        device.setDeviceName(info.title);
                        addDevice(device);
                        // A newly created device already carries the cloud title, so the rename
                        // step is skipped for it.
                        continue;
                    }

                    if (device != null) {
                        String deviceName = device.getDeviceName();
                        // The cloud title replaces only the default name, so a locally chosen name
                        // is kept. The change is written to the DB at once.
                        if (Device.getDefaultDeviceName().equals(deviceName)) {
                            //只在本地名称为默认名称时更新
                            device.setDeviceName(info.title);
                            DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    private void addDevice(Device device) {
        // The UID type is read before posting. For a SONG UID, the SONG info must load with result
        // 0 and a type other than UNKNOWN or BASE. Otherwise the device is dropped and not
        // registered anywhere.
        final int iUIDType = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
        final BC_P2P_TYPE_E eUIDTYPE = BC_P2P_TYPE_E.getEnumByValue(iUIDType);
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_P2P_TYPE_E.SONG == eUIDTYPE) {
                    int retGetSongDeviceInfo = JniAPI.nativeGetSongDeviceInfo(device.getDeviceUid(), device);
                    if (retGetSongDeviceInfo != 0
                            || BC_SONG_P2P_TYPE_E.UNKNOWN == device.getSongP2PType()
                            || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE == device.getSongP2PType()) {
                        return;
                    }
                } else {
                    device.setSongP2PType(BC_SONG_P2P_TYPE_E.NONE);
                }
                // A new device gets user admin and its default password. It is then added to the
                // SDK, then to the DB and list, and finally a list-update message is posted.
                device.setUserName("admin");
                device.setPassword(device.getDefaultPassword());
                DeviceManager.getInstance().addDeviceToSdk(device);
                GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
                UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
            }
        });
    }

    /**
     * 添加本地设备到云端列表
     */
    public static void addLocalDeviceToCloud(final Device device) {
        // The account is refreshed first so isCloudEnabled reflects the current account. A refresh
        // failure ends the attempt quietly.
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                if (!AccountManager.getInstance().isCloudEnabled()) {
                    return;
                }
                device.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Devices that neither support account binding nor can be updated to
                        // support cloud are skipped.
                        if (!device.getIsSupportAccountBind() && !device.getIsCanUpdateToSupportCloud()) {
                            //不支持云或安卓不支持升级
                            return;
                        }
                        BindDeviceListManager bindDeviceListManager = new BindDeviceListManager();
                        bindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                            @Override
                            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                                // Looks for this UID with status associated. If the local DB
                                // already marks it cloud-bound, only the default name is replaced;
                                // if not, the bind is run. Reaching the last index without a match
                                // also binds. For example, with entries [A, B] and device C, i=1
                                // finds nothing, so realAddDevice runs once. An empty list binds
                                // too.
                                if (!userDeviceList.isEmpty()) {
                                    for (int i = 0; i < userDeviceList.size(); i++) {
                                        UserDeviceListItemInfo info = userDeviceList.get(i);
                                        if (info.uid.equals(device.getDeviceUid()) && "associated".equals(info.status)) {
                                            if (device.getDBDeviceInfo().getIsCloudBind()) {
                                                //绑定过
                                                String deviceName = device.getDeviceName();
                                                if (Device.getDefaultDeviceName().equals(deviceName)) {
                                                    device.setDeviceName(info.title);
                                                    DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
                                                }
                                                break;
                                            } else {
                                                //列表有进行绑定动作
                                                realAddDevice(device);
                                                break;
                                            }
                                        } else if (i == userDeviceList.size() - 1) {
                                            //进行绑定动作
                                            realAddDevice(device);
                                        }
                                    }
                                } else {
                                    //进行绑定动作
                                    realAddDevice(device);
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {

                            }
                        });
                    }
                }, 5000);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Gets a code from the device auth request, then posts bindAccountJni(code) to the device
     * under the bind-cloud command with timeout argument 30. AddDeviceCallback handles success. A
     * reply without a "code" string throws JSONException, which is only printed, so no bind is
     * sent.
     */
    private static void realAddDevice(Device device) {
        DeviceAuthRequest deviceAuthRequest = new DeviceAuthRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String code = jsonObject.getString("code");
                    device.postAsync(new Device.DeviceCommand() {
                                         @Override
                                         public int sendCommand() {
                                             return device.bindAccountJni(code);
                                         }

                                         @Override
                                         public void onFail(BC_DEVICE_STATE_E device_state_e, int ret) {

                                         }
                                     },
                            BC_CMD_E.E_BC_CMD_BIND_CLOUD,
                            new AddDeviceCallback(),
                            30);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReject(int errorCode, String error) {

            }
        });
        deviceAuthRequest.sendRequestAsync();
    }

    /**
     * Works only for devices that support smart home. It turns on signature login and stores that
     * flag, then sends the smart-home ability values to the cloud. It marks smart home open on
     * cloud once the server confirms. Null values stop after the local flag is stored.
     */
    private static void enableSmartHome(Device device) {
        if (!device.getIsSupportSmartHome()) {
            return;
        }
        device.postAsync(new Device.DeviceCommand() {
                             @Override
                             public int sendCommand() {
                                 return device.setSignatureLoginCfgJni(true);
                             }

                             @Override
                             public void onFail(BC_DEVICE_STATE_E device_state_e, int ret) {

                             }
                         },
                BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG,
                new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object o, int i) {
                        device.setIsSignatureOpenDb(true);
                        int[] values = SmartHomeAbilityBean.getUiValues(device);
                        if (values == null)
                            return;
                        SetSmartHomeRequest request = new SetSmartHomeRequest(new BaseRequest.Delegate() {
                            @Override
                            public void onConfirm(String response) {
                                device.setIsSmartHomeOpenOnCloud(true);
                            }

                            @Override
                            public void onReject(int errorCode, String error) {

                            }
                        }, device.getDeviceUid(), true, values);
                        request.sendRequestAsync();
                    }

                    @Override
                    public void failCallback(Object o, int i) {

                    }

                    @Override
                    public void timeoutCallback(Object o, int i) {

                    }
                });
    }

    /**
     * Acts only when the callback object is a Device. It stores the bound state through
     * setIsBindToAccountDb and updateStateOfBindOnSp. Failures and timeouts change nothing.
     */
    private static class AddDeviceCallback implements ICallbackDelegate {

        @Override
        public void successCallback(Object obj, int i) {
            if (obj instanceof Device) {
                Device device = (Device) obj;
                device.setIsBindToAccountDb(true);
                BindDeviceListManager.updateStateOfBindOnSp(device, true);
                if (sSmartHomeEnabled)
                    enableSmartHome(device);
            }
        }

        @Override
        public void failCallback(Object o, int i) {

        }

        @Override
        public void timeoutCallback(Object o, int i) {

        }
    }
}
