/*
 * Lets the user choose the SMTP server for a shared EmailInfo from a short list of preset servers
 * plus one "other" entry, and edit the port and SSL switch. newInstance keeps a reference to the
 * EmailInfo and records its starting server, port and SSL. initView builds the list, with presets
 * that depend on whether the push adapter type is "reo_fcm", and hands it to
 * RemoteEmailServerTypeRecyclerViewAdapter. Row taps come back through doSomethingOnItemClick,
 * which writes the server into EmailInfo and calls refreshViews to apply preset port and SSL;
 * tapping "other" while it is already selected opens RemoteUseOtherEmailServerFragment, and
 * onSaveOtherServerType takes its result. onBackPressed validates the port and writes preset
 * values, and clears the parent fragment's fields when the server differs from the one at
 * creation.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.SwitchButton;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteEmailServerFragment extends BCFragment implements View.OnClickListener {

    private BCNavigationBar navigationBar;

    private RemoteEditLayout emailSmtpPortTv;
    private SwitchButton emailSSLSwitch;
    private LinearLayout defaultSettingLayout;
    private TextView defaultSettingTips;
    /**
     * Server string currently chosen on screen; it starts as EmailInfo's server in initView and is
     * replaced by row taps and by onSaveOtherServerType.
     */
    private String selectedServer;
    private EmailInfo globalEmailInfo;
    private RecyclerView mServerTypeRecyclerView;
    private RemoteEmailServerTypeRecyclerViewAdapter mServerTypeRecyclerViewAdapter;

    /**
     * Baseline server, port and SSL, restored when "other" is tapped while a preset is selected;
     * set in newInstance and reset by onSaveOtherServerType.
     */
    private String originalServer;
    private String originalPort;
    private boolean originalSSL;

    /**
     * Server at creation, never updated afterwards; onBackPressed compares it with selectedServer
     * to decide whether the parent's fields are cleared.
     */
    private String beforeSelectedServer;
    /**
     * Values for parentFragmentType, which picks the parent whose fields onBackPressed clears.
     */
    public static final int RemoteEmailFirstTimeSettingFragmentType = 0;
    public static final int RemoteEmailEditSenderFragmentType = 1;
    private int parentFragmentType;
    private boolean isOriginalServerOther;

    /**
     * Must be used instead of the constructor, because onCreateView reads globalEmailInfo and
     * these fields are not stored in a Bundle. emailInfo and its SMTP server must be non-null,
     * since equals is called on the server string.
     */
    public static RemoteEmailServerFragment newInstance(EmailInfo emailInfo, int parentFragmentType) {
        RemoteEmailServerFragment fragment = new RemoteEmailServerFragment();
        fragment.parentFragmentType = parentFragmentType;
        fragment.globalEmailInfo = emailInfo;
        fragment.beforeSelectedServer = emailInfo.getSMTPServer();
        fragment.isOriginalServerOther = fragment.isOtherServer(emailInfo);
        fragment.originalServer = emailInfo.getSMTPServer();
        fragment.originalPort = fragment.globalEmailInfo.getSMTPPort();
        fragment.originalSSL = fragment.globalEmailInfo.getIsEnableSSl();
        return fragment;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_server_fragment, container, false);
        initView(view);
        initListener();
        setHideKeyboardListener(view);
        return view;
    }

    private void initListener() {

        // Validates the port as soon as its field loses focus, so the error shows before the user
        // leaves the page.
        emailSmtpPortTv.getRightEt().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    checkPortCurrent();
                }
            }
        });

    }

    /**
     * Accepts the port only when it lies between "0" and "65535" by compareNumber. For example,
     * "443" is shorter than "65535" and longer than "0", so it passes. "70000" has the same length
     * as "65535" and compares higher, so it shows the error. An empty field is shorter than "0",
     * so it also fails and returns false.
     */
    private boolean checkPortCurrent() {
        boolean check = true;

        String portText = emailSmtpPortTv.getContent();
        if (compareNumber(portText, "65535") <= 0 && compareNumber(portText, "0") >= 0) {
            //do nothing
        } else {
            emailSmtpPortTv.showError(R.string.common_view_string_enter_error);
            check = false;
            return check;
        }
        return check;
    }

    /**
     * Preset servers force SSL on, overwrite the port with a fixed value, and show the
     * default-setting panel: 587 for the OUTLOOK_SERVER constant, 465 for the others. Any other
     * server hides the panel and shows whatever port and SSL globalEmailInfo now holds.
     * doSomethingOnItemClick may have just reset or restored those values.
     */
    private void refreshViews() {
        if (selectedServer.equals(EmailInfo.GMAIL_SERVER)) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals(EmailInfo.YAHOO_SERVER)) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals(EmailInfo.OUTLOOK_SERVER)) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("587");
        } else if (selectedServer.equals("smtp.163.com")) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals("smtp.126.com")) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals("smtp.qq.com")) {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else {
            defaultSettingLayout.setVisibility(View.GONE);
            defaultSettingTips.setVisibility(View.GONE);
            emailSSLSwitch.setState(globalEmailInfo.getIsEnableSSl());
            emailSmtpPortTv.getRightEt().setText(globalEmailInfo.getSMTPPort());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the background only hides the keyboard; it falls through to default, which
            // just breaks.
            case R.id.container:
                hideSoftInput();

            default:
                break;
        }
    }

    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_server_navigationbar);
        navigationBar.setTitle(R.string.email_server_page_title);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emailSSLSwitch = (SwitchButton) view.findViewById(R.id.email_SSL_switch);
        emailSmtpPortTv = (RemoteEditLayout) view.findViewById(R.id.email_SMTP_tv);
        defaultSettingTips = (TextView) view.findViewById(R.id.textView4);
        defaultSettingLayout = (LinearLayout) view.findViewById(R.id.email_server_default_setting_layout);

        mServerTypeRecyclerView = (RecyclerView) view.findViewById(R.id.remote_email_server_type_recycler_view);
        ArrayList<RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel> serverTypeList = new ArrayList<>();
        boolean isGoogleSelected;
        boolean isYahooSelected;
        boolean isOutLookSelected;
        boolean is163EmailSelected;
        boolean is126EmailSelected;
        boolean isQQEmailSelected;
        boolean isOtherSelected;

        // Marks the row that matches the saved server; equals needs a non-null server.
        selectedServer = globalEmailInfo.getSMTPServer();
        isGoogleSelected = selectedServer.equals(EmailInfo.GMAIL_SERVER);
        isYahooSelected = selectedServer.equals(EmailInfo.YAHOO_SERVER);
        isOutLookSelected = selectedServer.equals(EmailInfo.OUTLOOK_SERVER);
        is126EmailSelected = selectedServer.equals("smtp.126.com");
        isQQEmailSelected = selectedServer.equals("smtp.qq.com");
        is163EmailSelected = selectedServer.equals("smtp.163.com");

        // The "reo_fcm" adapter type gets the Gmail/Yahoo/Outlook presets; any other type gets
        // 163/QQ/126. isOtherServer uses the same split, so the two must stay in step.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(isGoogleSelected, Utility.getResString(R.string.email_server_page_gmail_label), EmailInfo.GMAIL_SERVER,
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    EmailInfo.GMAIL_SERVER));
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(isYahooSelected, Utility.getResString(R.string.email_server_page_yahoo_label), EmailInfo.YAHOO_SERVER,
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    EmailInfo.YAHOO_SERVER));
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(isOutLookSelected, Utility.getResString(R.string.email_server_page_outlook_label), EmailInfo.OUTLOOK_SERVER,
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    EmailInfo.OUTLOOK_SERVER));
            // "Other" is selected exactly when none of the three presets shown matches the saved
            // server.
            if (isGoogleSelected || isYahooSelected || isOutLookSelected) {
                isOtherSelected = false;
            } else {
                isOtherSelected = true;
            }
        } else {
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(is163EmailSelected, "163", "smtp.163.com",
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    "smtp.163.com"));
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(isQQEmailSelected, "QQ", "smtp.qq.com",
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    "smtp.qq.com"));
            serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(is126EmailSelected, "126", "smtp.126.com",
                    false,
                    RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.LINE_TYPE,
                    "smtp.126.com"));
            if (is126EmailSelected || isQQEmailSelected || is163EmailSelected) {
                isOtherSelected = false;
            } else {
                isOtherSelected = true;
            }
        }

        // The other row's detail and server type carry the saved server only when it is custom;
        // otherwise both are the empty string.
        String otherServer = "";
        if (isOtherSelected) {
            otherServer = globalEmailInfo.getSMTPServer();
        }
        // The other row is always added last, flagged as the other server and drawn with the
        // shadow divider.
        serverTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(isOtherSelected,
                Utility.getResString(R.string.email_server_page_other_server),
                otherServer,
                true,
                RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel.SHADOW_TYPE,
                otherServer));

        mServerTypeRecyclerViewAdapter = new RemoteEmailServerTypeRecyclerViewAdapter(serverTypeList, new RemoteEmailServerTypeRecyclerViewAdapter.RemoteEmailServerTypeRecyclerViewDelegate() {
            @Override
            public void onItemSelect(String serverType) {
                doSomethingOnItemClick(serverType);
            }
        });
        // Gives the adapter the other row's index (3 here, as four rows are added), so
        // setOtherServerType can rewrite that row later.
        mServerTypeRecyclerViewAdapter.setOtherTypeIndex(serverTypeList.size() - 1);
        mServerTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mServerTypeRecyclerView.setAdapter(mServerTypeRecyclerViewAdapter);


        emailSmtpPortTv.setData(Utility.getResString(R.string.email_server_page_smtp_port_label), "",
                Utility.getResString(R.string.email_server_page_smtp_port_placeholder), false, false, 31, 3);
        emailSmtpPortTv.getmLine().setVisibility(View.INVISIBLE);
        emailSmtpPortTv.getRightEt().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        emailSmtpPortTv.setBottomLayoutBackground(Utility.getResColor(R.color.gray_bg));

        //default
        emailSSLSwitch.setState(globalEmailInfo.getIsEnableSSl());
        // The first display uses EmailInfo's own port and SSL, not preset values, because
        // refreshViews is not called until a row is tapped.
        emailSmtpPortTv.getRightEt().setText(globalEmailInfo.getSMTPPort());

        // The default-setting panel is shown only when the saved server is one of the presets.
        if (isOtherServer(globalEmailInfo)) {
            defaultSettingLayout.setVisibility(View.GONE);
            defaultSettingTips.setVisibility(View.GONE);
        } else {
            defaultSettingLayout.setVisibility(View.VISIBLE);
            defaultSettingTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {

        // For a preset, an invalid port returns false and stays on this page; a valid one writes
        // the server, SSL and port into the shared EmailInfo. For a custom server nothing is
        // written here, because EmailInfo already holds what the other-server screen saved.
        if (!isOtherServer(selectedServer)) {
            if (!checkPortCurrent()) {
                return false;
            }
            globalEmailInfo.setSMTPServer(selectedServer);
            globalEmailInfo.setIsEnableSSl(emailSSLSwitch.getState());
            globalEmailInfo.setSMTPPort(emailSmtpPortTv.getContent());

        }

            // Changing servers clears the sender fields on the parent. The parent is found by its
            // class name as fragment tag, so it must be registered under that tag.
            if(!beforeSelectedServer.equals(selectedServer)) {
                if(parentFragmentType == RemoteEmailEditSenderFragmentType) {

                    RemoteEmailEditSenderFragment fragment = (RemoteEmailEditSenderFragment) getFragmentManager().findFragmentByTag(RemoteEmailEditSenderFragment.class.getName());
                    fragment.cleanAllEditText();
                } else if(parentFragmentType == RemoteEmailFirstTimeSettingFragmentType ) {
                    RemoteEmailFirstTimeSettingFragment fragment = (RemoteEmailFirstTimeSettingFragment) getFragmentManager().findFragmentByTag(RemoteEmailFirstTimeSettingFragment.class.getName());
                    fragment.cleanSenderEditText();
                }
            }

        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * selectedServer still holds the previous choice until it is reassigned at the end. Example
     * with a preset original: the first tap on the "" other row restores the original port and SSL
     * and sets the server to "". A second tap sees selectedServer as other, resets EmailInfo to
     * "", 465 and SSL on, and opens the other-server screen.
     */
    private void doSomethingOnItemClick(String currentServerType) {
        if (isOtherServer(currentServerType)) {

            // When the baseline is a preset, EmailInfo is blanked to an empty server, port 465 and
            // SSL on, so the other-server screen starts empty instead of showing the preset.
            if(!isOtherServer(originalServer)) {
                globalEmailInfo.setSMTPServer("");
                globalEmailInfo.setSMTPPort("465");
                globalEmailInfo.setIsEnableSSl(true);
            }

            // The sub-screen opens only when "other" was already selected; a first tap just
            // restores the baseline values, which also undoes the blanking above.
            if (isOtherServer(selectedServer)) {
                RemoteUseOtherEmailServerFragment fragment = RemoteUseOtherEmailServerFragment.newInstance(globalEmailInfo);
                goToSubFragment(fragment);
            } else {
                globalEmailInfo.setSMTPServer(originalServer);
                globalEmailInfo.setSMTPPort(originalPort);
                globalEmailInfo.setIsEnableSSl(originalSSL);
            }

        }

        // Runs on every tap, including after opening the sub-screen, so the chosen row's server
        // type always ends up in EmailInfo and the views.
        selectedServer = currentServerType;
        globalEmailInfo.setSMTPServer(currentServerType);
        refreshViews();
    }

    /**
     * Makes the custom server now in globalEmailInfo the new baseline, so later taps restore it.
     * It also becomes the other row's server type, which a later tap reports back.
     */
    public void onSaveOtherServerType(String serverType) {
        selectedServer = serverType;
        originalServer = globalEmailInfo.getSMTPServer();
        originalPort = globalEmailInfo.getSMTPPort();
        originalSSL = globalEmailInfo.getIsEnableSSl();
        mServerTypeRecyclerViewAdapter.setOtherServerType(globalEmailInfo.getSMTPServer());
        mServerTypeRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard synchronously when the page goes out of view.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        hideSoftInputSync();
    }

    /**
     * Compares two digit strings as numbers without parsing, so long input cannot overflow. The
     * longer string is larger; equal lengths fall back to String.compareTo, which can return any
     * sign-carrying int. For example, "587" against "65535" gives -1 by length.
     */
    private int compareNumber(String num1, String num2) {
        int num1Len = num1.length();
        int num2Len = num2.length();
        int result = 0;

        if (num1Len > num2Len) {
            result = 1;
        } else if (num1Len < num2Len) {
            result = -1;
        } else {
            result = num1.compareTo(num2);
        }

        return result;

    }

    /**
     * Same test as the String overload, applied to the EmailInfo's server.
     */
    private boolean isOtherServer(EmailInfo emailInfo) {
        boolean isOtherServer = true;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            if (emailInfo.getSMTPServer().equals(EmailInfo.GMAIL_SERVER) || emailInfo.getSMTPServer().equals(EmailInfo.YAHOO_SERVER) || emailInfo.getSMTPServer().equals(EmailInfo.OUTLOOK_SERVER)) {
                isOtherServer = false;
            }
        } else {
            if (emailInfo.getSMTPServer().equals("smtp.qq.com") || emailInfo.getSMTPServer().equals("smtp.126.com") || emailInfo.getSMTPServer().equals("smtp.163.com")) {
                isOtherServer = false;
            }
        }
        return isOtherServer;
    }

    /**
     * True unless the string equals one of the three presets for the current push adapter type. An
     * empty string therefore counts as other.
     */
    private boolean isOtherServer(String serverStr) {
        boolean isOtherServer = true;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            if (serverStr.equals(EmailInfo.GMAIL_SERVER) || serverStr.equals(EmailInfo.YAHOO_SERVER) || serverStr.equals(EmailInfo.OUTLOOK_SERVER)) {
                isOtherServer = false;
            }
        } else {
            if (serverStr.equals("smtp.qq.com") || serverStr.equals("smtp.126.com") || serverStr.equals("smtp.163.com")) {
                isOtherServer = false;
            }
        }
        return isOtherServer;
    }

}
