/*
 * Shows a read-only diagnostic text for the system status screen. Each onResume rebuilds the text
 * through refreshItems from native P2P debug queries, the push token, network state and address,
 * app uptime and background count, plus a hash of the API host. The navigation bar's left button
 * and system back both return to the previous fragment. findViews runs from onActivityCreated and
 * calls setListener last, because the listener goes on the left button it has just fetched.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.P2PDebugInfo;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

import java.util.Calendar;

public class DiagnoseFragment extends BCFragment {

    private final static String TAG = "DiagnoseFragment";
    private BCNavigationBar mBCNavigationBar;
    protected Button mLeftButton;
    private TextView mDiagnoseInfoText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sys_diagnose_fragment_layout, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    public void findViews() {
        mBCNavigationBar = (BCNavigationBar) getView().findViewById(R.id.remote_diagnose_navigation_bar);
        mDiagnoseInfoText = (TextView) getView().findViewById(R.id.diagnose_info);

        mLeftButton = mBCNavigationBar.getLeftButton();
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.settings_help_system_status_item_label);

        setListener();
    }
    
    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the text is rebuilt each time the screen comes back.
        refreshItems();
        super.onResume();
    }

    private void setListener(){
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void refreshItems() {

        Log.d(TAG, "(refreshItems) --- ");
        // Skips the work when the fragment is not attached, since getContext and the text view are
        // needed below.
        if (isAdded() == false){
            return;
        }

        // One P2PDebugInfo is filled by three native calls in turn. Each part is read only when
        // its call returned 0; otherwise that part stays empty.
        P2PDebugInfo p2pDebugInfo = new P2PDebugInfo();
        int v6Ret = JniAPI.nativeGetP2PDebug(p2pDebugInfo);
        String v6CheckText = "";
        if (v6Ret == 0){
            v6CheckText += p2pDebugInfo.getV6Check();
        }

        String p2pVersion = "";
        if (v6Ret == 0){
            p2pVersion = p2pDebugInfo.getVersion();
        }

        // v6Ret is reused here, which is safe because the check and version strings were already
        // read from the first call.
        v6Ret = JniAPI.nativeGetP2PLogs(p2pDebugInfo);
        String p2pLogs = "";
        if (v6Ret == 0){
            for ( int index = 0; index < p2pDebugInfo.getLogs().size(); index++ ){
                // Each log line ends with a newline, so an empty list gives an empty block.
                p2pLogs += p2pDebugInfo.getLogs().get(index) + "\n";
            }
        }

        int p2pDetailRet = JniAPI.nativeGetSongP2PGetDetail(p2pDebugInfo);
        String p2pDetail = "";
        if (p2pDetailRet == 0){
            p2pDetail = p2pDebugInfo.getSongP2pDetail();
        }

        // Only the last four characters are shown: a token "abcdef12" gives "ef12". A null token,
        // or one shorter than four characters, gives an empty string.
        String pushToken = PushManager.getPushAdapter().getToken(getContext());
        String shortToken = "";
        if( pushToken != null ){
            if( pushToken.length() >= 4 ) {
                shortToken = pushToken.substring(pushToken.length() - 4, pushToken.length());
            }
        }
        // Whole seconds since application start; a gap of 90500 ms becomes 90, because integer
        // division truncates.
        int appStartTime = (int)((Calendar.getInstance().getTimeInMillis() - GlobalApplication.getInstance().getApplicationStartTime().getTimeInMillis()) / 1000);
        String diagnoseInfo = "";
        // Header in brackets: time, network state, local IP, P2P version, C plus check, L plus
        // uptime, B plus background count. It is followed by the connection logs, the detail and
        // the short token.
        String curTimeStr = "[" + Utility.getUTCTimeStr()
                + "," + Utility.getNetworkState(getContext())
                + ", " + NetworkUtil.getLocalIpAddress()
                + ", " + p2pVersion
                + ", C" + v6CheckText
                + ", L" + appStartTime
                + ", B" + GlobalApplication.getInstance().getGoToBackgroundTimes()
                + "]\n\n" +
                "Connection Details:\n" +
                p2pLogs + "\n" +
                p2pDetail + "\n" +
                " token:" + shortToken;
        diagnoseInfo += curTimeStr;
        try {
            // Strips the scheme and the version path from the API base string and appends the MD5
            // of the rest. Any exception simply leaves the API line out.
            String domain = "https://apis.vendor.example/v1.0".replace("https://","");
            String MD5 = Utility.getMD5(domain.replace("/v1.0",""));
            diagnoseInfo += String.format("\n API:%s", MD5);
        } catch (Exception e) {

        }

        mDiagnoseInfoText.setText(diagnoseInfo);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and returns to the previous fragment; the left button
        // routes here too.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
