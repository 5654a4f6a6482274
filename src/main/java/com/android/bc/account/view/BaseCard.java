/*
 * Custom card view that shows a base's name, its bound-camera count against its channel count, and
 * its storage use as text and a progress bar. getBaseCardData queries the disk config and
 * getBindInfoData queries the bind info. Each reports success or failure to the
 * MultiTaskStateMonitor passed to setBaseMultiTaskStateMonitor, which must be set before either
 * call. Only a bind-info success redraws the card, through refreshBaseCard on the supplied
 * Handler, so disk totals stored by the HDD reply show up on the next redraw. removeCallback
 * unregisters both reply callbacks.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

import java.math.BigDecimal;

public class BaseCard extends LinearLayout {
    /**
     * Binary units: 1 GB here is 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an
     * int before it is widened to long.
     */
    private static final long GbToB = 1024 * 1024 * 1024;
    private static final long MbToB = 1024 * 1024;//1048576
    private static final long KbToB = 1024;
    private Context context;
    private Device mSelDevice;
    private TextView cameraTitleTv, storageTitleTv, baseNameTv, cameraNumberTv, storageTv;
    private ProgressBar progressBar;
    private Handler handler;
    private ImageView baseCardSettingButton;
    public BaseCardDelegate baseCardDelegate;
    private ICallbackDelegate mGetHddCallback;
    private long mBaseCapacity, mBaseFreeSpace, mBaseUsedspace;
    private ICallbackDelegate mGetBindInfoCallback;
    private MultiTaskStateMonitor baseMultiTaskStateMonitor;
    public boolean IsHadLoad = false;
    /**
     * -1 marks a count not yet known, and setCameraNumberTv shows it as a dash.
     */
    private int hadBindNumber = -1;
    private int totalNumber = -1;

    /**
     * The XML constructors neither inflate the layout nor run init, so on this path the child
     * views, the handler and the device stay null.
     */
    public BaseCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseCard(Context context, Device selDevice, Handler handler, BaseCardDelegate baseCardDelegate) {
        super(context);
        this.mSelDevice = selDevice;
        this.context = context;
        this.handler = handler;
        this.baseCardDelegate = baseCardDelegate;
        // Inflating must come before init, because init looks up the child views in the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.base_card, this);
        init();
    }

    private void init() {
        cameraTitleTv = (TextView) findViewById(R.id.camera_title);
        cameraTitleTv.setText(getResources().getString(R.string.common_ipc) + ":");

        storageTitleTv = (TextView) findViewById(R.id.storage_title);
        storageTitleTv.setText(getResources().getString(R.string.common_view_storage) + ":");

        baseNameTv = (TextView) findViewById(R.id.base_name);
        cameraNumberTv = (TextView) findViewById(R.id.base_card_camera_number);
        progressBar = (ProgressBar) findViewById(R.id.base_card_storage);
        storageTv = (TextView) findViewById(R.id.storage_Textview);

        baseCardSettingButton = (ImageView) findViewById(R.id.base_card_setting_button);
        baseCardSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseCardDelegate.goToBaseSettingFragment();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request also queues measureAndLayout, which measures the card at exactly its
        // current width and height and lays it out at its current bounds.
        post(measureAndLayout);
    }

    public void getBaseCardData() {
        final BC_CMD_E command = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
        initCallback();
        // The send runs on the device's queue. A nonzero result fails the task at once, and only a
        // request that was sent gets its reply callback registered.
        mSelDevice.post(new Runnable() {

            @Override
            public void run() {
                final int ret = mSelDevice.remoteGetHddJni();
                if (ret != 0) {
                    Log.d(getClass().toString(), "send hdd fail");
                    baseMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                } else {
                    UIHandler.getInstance().addCallback(command, mSelDevice, mGetHddCallback);
                }
            }
        });
    }

    private void initCallback() {
        // Built once and reused, so removeCallback unregisters the same object that was added.
        if (mGetHddCallback == null) {
            mGetHddCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    baseMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                    Log.d(getClass().toString(), "BaseCardData  successCallback: ");
                    // Totals restart at zero on each reply, so repeated replies do not add up.
                    // Example: disks of 1000 and 500 GB with 200 and 100 GB free give a capacity
                    // of 1500 GB, 300 GB free and 1200 GB used, all held in bytes. Nothing is
                    // redrawn here.
                    mBaseCapacity = 0;
                    mBaseFreeSpace = 0;
                    // HDDInfo holds GB; the card counts bytes.
                    for (int i = 0; i < mSelDevice.getHDDList().size(); i++) {
                        mBaseCapacity += mSelDevice.getHDDList().get(i).getHDDCapacity() * GbToB;
                        mBaseFreeSpace += mSelDevice.getHDDList().get(i).getHDDFreeSpace() * GbToB;
                    }
                    mBaseUsedspace = mBaseCapacity - mBaseFreeSpace;
                    Log.d(getClass().toString(), "mBaseCapacity=" + mBaseCapacity + " mBaseFreeSpace=: " + mBaseFreeSpace);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "BaseCardData  failCallback: ");
                    baseMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "BaseCardData  timeoutCallback: ");
                    baseMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                }
            };
        }
    }

    public void getBindInfoData(final int postion) {
        if (mSelDevice == null) {
            Log.d(getClass().toString(), "mSelDevice is null: ");
        } else {
            final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO;
            if (mSelDevice.getDeviceRemoteManager() == null)
                mSelDevice.setDeviceRemoteManager(new DeviceRemoteManager());

            // Unlike the HDD query, this sends on the calling thread rather than through
            // mSelDevice.post.
            int ret = mSelDevice.remoteGetBindInfo();
            Log.d(getClass().toString(), "send remoteGetBindInfo ");

            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                baseCardDelegate.loadFailed(postion);
                baseMultiTaskStateMonitor.taskFailed(cmd.getValue());
            } else {
                // The callback is built only on the first request that is sent, so it keeps that
                // call's position. Later calls with another position still report loadFailed with
                // the first one.
                if (mGetBindInfoCallback == null) {
                    mGetBindInfoCallback = new ICallbackDelegate() {

                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            baseMultiTaskStateMonitor.taskSucceeded(cmd.getValue());
                            BaseBindInfoList afterLoadBaseBindInfo = mSelDevice.getBasebindInfo();
                            // The bound count is the size of the binding list, while the log below
                            // prints the size of the full bind info list; the total is the
                            // device's channel count.
                            setHadBindNumber(afterLoadBaseBindInfo.getBindingList().size());
                            setTotalNumber(mSelDevice.getChannelCount());
                            refreshBaseCard();
                            Log.d(getClass().toString(), "bindInfo successCallback: List size =:"
                                    + afterLoadBaseBindInfo.getBindInfoList().size() + hadBindNumber);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            baseMultiTaskStateMonitor.taskFailed(cmd.getValue());
                            baseCardDelegate.loadFailed(postion);
                            Log.d(getClass().getName(), "bindInfo (failCallback)");
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            baseCardDelegate.loadFailed(postion);
                            baseMultiTaskStateMonitor.taskFailed(cmd.getValue());
                            Log.d(getClass().getName(), "bindInfo (timeoutCallback) ");
                        }
                    };
                }

                UIHandler.getInstance().addCallback(cmd, mSelDevice, mGetBindInfoCallback);
            }
        }
    }

    public void removeCallback() {
        // Each callback is removed only if it was ever built, so a card that never sent a request
        // has nothing to unregister.
        if (mGetHddCallback != null && mSelDevice != null) {
            UIHandler.getInstance().removeCallback(mSelDevice, mGetHddCallback);
        }

        if (mGetBindInfoCallback != null && mSelDevice != null) {
            UIHandler.getInstance().removeCallback(mSelDevice, mGetBindInfoCallback);
        }
    }

    public void refreshBaseCard() {
        // Every view update in this method goes through the supplied handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String baseUsedSpaceCompanyString = judgeCompany(mBaseUsedspace);
                String baseCapacityCompanyString = judgeCompany(mBaseCapacity);
                double baseUsedSpaceData = companyChange(mBaseUsedspace);
                double baseCapacitySpaceData = companyChange(mBaseCapacity);
                // With zero capacity the division is skipped, the bar reads 0 and the storage text
                // is hidden. Otherwise the percentage is truncated: 1200 GB used of 1500 GB gives
                // 80.
                if (mBaseCapacity != 0) {
                    storageTv.setVisibility(VISIBLE);
                    int progress = (int) ((mBaseUsedspace / (double) mBaseCapacity) * 100);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setProgress(0);
                    storageTv.setVisibility(INVISIBLE);
                }

                // Number and unit are joined without a space, so the example above reads
                // 1200.0GB/1500.0GB.
                storageTv.setText(baseUsedSpaceData + baseUsedSpaceCompanyString + "/" + baseCapacitySpaceData + baseCapacityCompanyString);
                baseNameTv.setText(mSelDevice.getDeviceName());
                setCameraNumberTv();
            }
        });
    }

    /**
     * Picks the unit from the byte count: below 1 MB gives KB, below 1 GB gives MB, and anything
     * larger gives GB. The thresholds are the same as the divisors companyChange uses.
     */
    private String judgeCompany(long baseCardSpace) {
        String baseCardSpaceCompanyString = "";
        if (baseCardSpace < MbToB) {
            baseCardSpaceCompanyString = "KB";
        } else if (baseCardSpace < GbToB) {
            baseCardSpaceCompanyString = "MB";
        } else {
            baseCardSpaceCompanyString = "GB";
        }
        return baseCardSpaceCompanyString;
    }

    /**
     * Divides by the unit that judgeCompany picks for the same value and truncates to one decimal
     * with ROUND_DOWN. Example: 1,572,864 bytes is at least MbToB and below GbToB, so it becomes
     * 1.5 (MB). 1,992 bytes gives 1.945, truncated to 1.9 (KB), and zero gives 0.0.
     */
    private double companyChange(long baseCardSpace) {

        double baseCardSpaceDouble;
        if (baseCardSpace < MbToB) {
            baseCardSpaceDouble = new BigDecimal(baseCardSpace / (double) KbToB).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            return baseCardSpaceDouble;
        } else if (baseCardSpace < GbToB) {
            baseCardSpaceDouble = new BigDecimal(baseCardSpace / (double) MbToB).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            return baseCardSpaceDouble;
        } else {
            baseCardSpaceDouble = new BigDecimal(baseCardSpace / (double) GbToB).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            return baseCardSpaceDouble;
        }
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public void setCameraNumberTv() {
        // The four conditions are exclusive, so exactly one text is set. For example, 3 bound with
        // the total unknown shows 3/-, and both unknown shows -/-.
        if (hadBindNumber == -1 && totalNumber == -1) {
            cameraNumberTv.setText("-/-");
        }

        if (hadBindNumber == -1 && totalNumber != -1) {
            cameraNumberTv.setText("-/" + totalNumber);
        }

        if (hadBindNumber != -1 && totalNumber == -1) {
            cameraNumberTv.setText(hadBindNumber + "/-");
        }

        if (hadBindNumber != -1 && totalNumber != -1) {
            cameraNumberTv.setText(hadBindNumber + "/" + totalNumber);
        }
    }

    public void setHadBindNumber(int hadBindNumber) {
        this.hadBindNumber = hadBindNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setBaseMultiTaskStateMonitor(MultiTaskStateMonitor baseMultiTaskStateMonitor) {
        this.baseMultiTaskStateMonitor = baseMultiTaskStateMonitor;
    }


    /**
     * These setters store values as given: used space is not recomputed from capacity and free
     * space, and nothing is redrawn until refreshBaseCard runs.
     */
    public void setBaseCapacity(long base_capacity) {
        this.mBaseCapacity = base_capacity;
    }

    public void setBaseFreeSpace(long base_freeSpace) {
        this.mBaseFreeSpace = base_freeSpace;
    }

    public void setBaseUsedspace(long base_usedspace) {
        this.mBaseUsedspace = base_usedspace;
    }

    /**
     * Implemented by the card's owner. The settings button calls goToBaseSettingFragment, and
     * bind-info failures pass the card's position to loadFailed.
     */
    interface BaseCardDelegate {
        void goToBaseSettingFragment();

        void loadFailed(int position);
    }

}
