/*
 * Shows the current device's email settings as a summary page: a sender card, up to three
 * recipients, the attachment type and the sending interval, with taps opening sub-fragments that
 * edit each part. The fragment is the view half of a presenter pair. Becoming visible resets the
 * page to a loading state and asks the presenter for data. The presenter answers through
 * refreshViewAfterGetEmailData or onLoadFailed, and both post their work to the UI thread. Going
 * back may ask the presenter to send a test email, and it always tells the parent
 * RemoteEmailFragment that it does not need to get data again.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteEmailSettingContract;
import com.android.bc.remoteConfig.Presenter.RemoteEmailSettingPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

import java.util.ArrayList;

public class RemoteEmailSettingFragment extends BCFragment implements View.OnClickListener,
        RemoteEmailSettingContract.View {

    private CardView emptySenderCard;
    private CardView notEmptySenderCard;
    private ImageView senderImage;
    private TextView senderNameTv;
    private TextView senderEmailTv;
    private ImageView senderTypeImage;

    private CardView emptyRecipientCard;
    private CardView notEmptyRecipientCard;
    private ImageView recipientImage;
    private LinearLayout firstRecipientLayout;
    private LinearLayout secondRecipientLayout;
    private LinearLayout thirdRecipientLayout;
    private TextView firstRecipientTv;
    private TextView secondRecipientTv;
    private TextView thirdRecipientTv;
    /**
     * Parallel lists indexed by display slot 0 to 2 and filled in initView in first-to-third
     * order. refreshViewAfterGetEmailData puts the n-th non-empty address into slot n, so both
     * lists must keep the same order and hold recipientAddressMaxCount entries.
     */
    private ArrayList<TextView> recipientTvList;
    private ArrayList<LinearLayout> recipientLayoutList;

    private LinearLayout attachmentLayout;
    private LinearLayout emailIntervalLayout;
    private LinearLayout emailNameLayout;
    private TextView attachmentTv;
    private TextView emailIntervalTextView;
    private TextView noReceivedTextview;

    /**
     * Marker rows shown beside a recipient slot whose address equals the sender address.
     * setViewBeforeGetData hides them before every load, so markers from an earlier result do not
     * carry over into a refresh.
     */
    private LinearLayout firstSenderEmailTips;
    private LinearLayout secondSenderEmailTips;
    private LinearLayout thirdSenderEmailTips;

    /**
     * Filled only through setPresenter. newInstance uses it right after the constructor returns,
     * so it has to be set by the time the constructor finishes.
     */
    private RemoteEmailSettingContract.presenter mPresenter;

    /**
     * Number of recipient slots. The display loop indexes recipientTvList and recipientLayoutList
     * up to this bound, so it must not exceed their size.
     */
    private static final int recipientAddressMaxCount = 3;

    private BCNavigationBar bcNavigationBar;
    /**
     * Only one of containLayout and loadDataView is visible at a time: the loading view while data
     * is pending or has failed, and the content once data arrives.
     */
    private LinearLayout containLayout;
    private LoadDataView loadDataView;


    /**
     * Resets the views before requesting data, so a response that arrives afterwards finds the
     * markers hidden and the loading view up.
     */
    @Override
    protected void onFragmentVisible() {
        setViewBeforeGetData();
        mPresenter.getEmailData();
        super.onFragmentVisible();
    }

    /**
     * Pairs with the getEmailData request made in onFragmentVisible: the presenter is told to
     * remove its callback while the page is hidden.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPresenter.removeCallBack();
    }

    /**
     * Passing null leaves the presenter's email info as it is. A non-null value goes to the
     * presenter created by the constructor.
     */
    public static RemoteEmailSettingFragment newInstance(EmailInfo emailInfo) {
        RemoteEmailSettingFragment instance = new RemoteEmailSettingFragment();
        if (emailInfo != null) {
            instance.mPresenter.setEmailInfo(emailInfo);
        }
        return instance;
    }

    /**
     * Called both when the page becomes visible and on retry after a failure. It hides the three
     * sender markers and the content and shows the loading view.
     */
    private void setViewBeforeGetData() {
        firstSenderEmailTips.setVisibility(View.GONE);
        secondSenderEmailTips.setVisibility(View.GONE);
        thirdSenderEmailTips.setVisibility(View.GONE);

        containLayout.setVisibility(View.GONE);
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);

    }


    /**
     * The presenter is built with this view and is not stored here. mPresenter is assigned only
     * through setPresenter.
     */
    public RemoteEmailSettingFragment () {
        new RemoteEmailSettingPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_setting_fragment, container, false);
        // initView must run first, because initListener attaches listeners to the fields that
        // initView assigns.
        initView(view);
        initListener();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        attachmentLayout.setOnClickListener(this);
        emailIntervalLayout.setOnClickListener(this);
        noReceivedTextview.setOnClickListener(this);
        notEmptySenderCard.setOnClickListener(this);
        notEmptyRecipientCard.setOnClickListener(this);

        // The empty sender card uses a touch listener instead of a click listener so it can swap
        // to the pressed icon on ACTION_DOWN and back on ACTION_UP. Returning true for ACTION_DOWN
        // is what makes the card receive the later ACTION_UP, and ACTION_UP both restores the icon
        // and opens the sender editor.
        emptySenderCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isConsumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(getClass().toString(), "onTouch: ACTION_DOWN");
                        senderImage.setImageResource(R.drawable.setting_email_sender_click_icon);
                        isConsumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(getClass().toString(), "onTouch: ACTION_UP");
                        senderImage.setImageResource(R.drawable.setting_email_sender_icon);
                        gotoEditSenderFragment();
                        break;
                    default:
                        break;
                }
                return isConsumed;
            }
        });

        // Same press-and-release handling as the sender card, using the recipient icon and the
        // recipient editor.
        emptyRecipientCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isConsumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(getClass().toString(), "onTouch: ACTION_DOWN");
                        recipientImage.setImageResource(R.drawable.setting_email_reciplent_click_icon);
                        isConsumed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(getClass().toString(), "onTouch: ACTION_UP");
                        recipientImage.setImageResource(R.drawable.setting_email_reciplent_icon);
                        gotoEditRecipientFragment();
                        break;
                    default:
                        break;
                }
                return isConsumed;
            }
        });
    }

    /**
     * Routes taps by view id. The empty cards are not listed here because their touch listeners
     * handle navigation themselves.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remote_config_email_setting_attachment_layout:
                // The attachment and interval pages get the email info held by the current
                // device's remote manager, read at the moment of the tap.
                RemoteEmailAttachmentFragment emailAttachmentFragment = RemoteEmailAttachmentFragment.newInstance(GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo(), 1);
                goToSubFragment(emailAttachmentFragment);
                break;

            case R.id.remote_config_email_setting_email_interval_layout:
                RemoteEmailIntervalFragment emailIntervalFragment = RemoteEmailIntervalFragment.newInstance(GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo(), 1);
                goToSubFragment(emailIntervalFragment);
                break;

            case R.id.remote_config_email_setting_not_empty_sender_card:
                gotoEditSenderFragment();
                break;

            case R.id.remote_config_email_setting_not_empty_recipient_card:
                gotoEditRecipientFragment();
                break;

            case R.id.no_mail_received_textview:
                RemoteEmailHelpFragment emailHelpFragment = RemoteEmailHelpFragment.newInstance();
                goToSubFragment(emailHelpFragment);
                break;
        }
    }

    /**
     * Binds every view field by id and builds the two recipient slot lists. It must finish before
     * any other method touches the views.
     */
    private void initView(View view) {
        bcNavigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_setting_navigatebar);
        bcNavigationBar.setTitle(R.string.email_settings_page_title);
        bcNavigationBar.hideSaveButton();
        bcNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        emptySenderCard = (CardView) view.findViewById(R.id.remote_config_email_setting_sender_card);
        notEmptySenderCard = (CardView) view.findViewById(R.id.remote_config_email_setting_not_empty_sender_card);
        senderImage = (ImageView) view.findViewById(R.id.remote_config_email_setting_sender_image);
        senderNameTv = (TextView) view.findViewById(R.id.remote_config_email_setting_sender_name_tv);
        senderEmailTv = (TextView) view.findViewById(R.id.remote_config_email_setting_sender_email_tv);

        emptyRecipientCard = (CardView) view.findViewById(R.id.remote_config_email_setting_reciplent_card);
        notEmptyRecipientCard = (CardView) view.findViewById(R.id.remote_config_email_setting_not_empty_recipient_card);
        firstRecipientTv = (TextView) view.findViewById(R.id.remote_config_email_setting_first_recipients_tv);
        secondRecipientTv = (TextView) view.findViewById(R.id.remote_config_email_setting_second_recipients_tv);
        thirdRecipientTv = (TextView) view.findViewById(R.id.remote_config_email_setting_third_recipients_tv);

        firstRecipientLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_first_recipients_layout);
        secondRecipientLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_second_recipients_layout);
        thirdRecipientLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_third_recipients_layout);

        emailNameLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_email_name_layout);
        recipientImage = (ImageView) view.findViewById(R.id.remote_config_email_setting_reciplent_image);
        attachmentLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_attachment_layout);
        attachmentTv = (TextView) view.findViewById(R.id.email_attachment_selected_textview);
        emailIntervalLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_setting_email_interval_layout);
        emailIntervalTextView = (TextView) view.findViewById(R.id.remote_config_email_setting_email_interval_textview);
        noReceivedTextview = (TextView) view.findViewById(R.id.no_mail_received_textview);

        firstSenderEmailTips = (LinearLayout) view.findViewById(R.id.first_sender_email_tips);
        secondSenderEmailTips = (LinearLayout) view.findViewById(R.id.second_sender_email_tips);
        thirdSenderEmailTips = (LinearLayout) view.findViewById(R.id.third_sender_email_tips);

        containLayout = (LinearLayout) view.findViewById(R.id.email_setting_contain_layout);
        loadDataView = (LoadDataView) view.findViewById(R.id.email_contain_load_data_view);

        senderTypeImage = (ImageView) view.findViewById(R.id.email_sender_image);

        // The order added here decides which row the n-th present recipient address lands in.
        recipientTvList = new ArrayList<>();
        recipientTvList.add(firstRecipientTv);
        recipientTvList.add(secondRecipientTv);
        recipientTvList.add(thirdRecipientTv);

        recipientLayoutList = new ArrayList<>();
        recipientLayoutList.add(firstRecipientLayout);
        recipientLayoutList.add(secondRecipientLayout);
        recipientLayoutList.add(thirdRecipientLayout);
    }

    /**
     * Picks the attachment label. Type 1 is split further on getPictureAttachType, where 0 means
     * picture only and any other value means picture with text. Types outside 0 to 2 fall back to
     * the no-attachment label. Example: attachType 1 with pictureAttachType 2 shows the
     * picture-and-text string.
     */
    public void setAttachmentTv(EmailInfo emailInfo) {
        int attachTypeTvId;
        int attachType = emailInfo.getAttachType();

        // 0: no attachment, 1: picture, 2: video
        if (attachType == 0) {
            attachTypeTvId = R.string.email_attach_page_no_attach_item;
        } else if (2 == attachType) {
            attachTypeTvId = R.string.email_attach_page_attach_video_item;
        } else if (1 == attachType) {
            if (emailInfo.getPictureAttachType() == 0) {
                attachTypeTvId = R.string.email_attach_page_attach_picture_item;
            } else {
                attachTypeTvId = R.string.email_attach_page_attach_picture_and_text_item;
            }

        } else {
            attachTypeTvId = R.string.email_attach_page_no_attach_item;
        }

        attachmentTv.setText(attachTypeTvId);
    }

    public void setEmailIntervalTextview(String text) {
        emailIntervalTextView.setText(text);
    }

    /**
     * index is the display slot (0 to 2), not the recipient field number, so it must be below
     * three.
     */
    private void showSenderTipAt(int index) {
        LinearLayout[] tips = {firstSenderEmailTips, secondSenderEmailTips, thirdSenderEmailTips};
        tips[index].setVisibility(View.VISIBLE);
    }


    /**
     * The sender editor opens from both the filled card's click and the empty card's touch
     * release.
     */
    private void gotoEditSenderFragment() {
        RemoteEmailEditSenderFragment editSenderFragment = RemoteEmailEditSenderFragment.newInstance();
        goToSubFragment(editSenderFragment);
    }

    private void gotoEditRecipientFragment() {
        RemoteEmailEditRecipientFragment editRecipientFragment = RemoteEmailEditRecipientFragment.newInstance();
        goToSubFragment(editRecipientFragment);
    }


    @Override
    public boolean onBackPressed() {

        // The parent page is looked up by its class-name tag. It is used both for the test-email
        // dialog and to clear its need-get-data flag.
        RemoteEmailFragment parentFragment = (RemoteEmailFragment) getFragmentManager().findFragmentByTag(RemoteEmailFragment.class.getName());
        //if the email info has a sender and recipients that differ, test the new config when back press
        if (!mPresenter.isEmailInfoNull() && mPresenter.haveSenderAndRecipient() && mPresenter.isSenderAndRecipientDifferent()) {
            mPresenter.testEmail(BC_CMD_E.E_BC_CMD_EMAILTEST);
            parentFragment.showDialog();
        }

        // Cleared on every back press, whether or not a test email was sent.
        parentFragment.setIsNeedGetData(false);
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * The only place mPresenter is assigned.
     */
    @Override
    public void setPresenter(RemoteEmailSettingContract.presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshViewAfterGetEmailData(final EmailInfo emailInfo, final boolean isShowEmailInterval) {
        // All view changes are posted through runOnUiThread, so this callback can be invoked from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.loadSuccess();
                loadDataView.setVisibility(View.GONE);
                containLayout.setVisibility(View.VISIBLE);

                // The empty sender card shows only when both the nickname and the address are
                // empty. Either one alone is enough for the filled card.
                if (emailInfo.getSenderNickname().equals("") && emailInfo.getSenderAddress().equals("")) {
                    notEmptySenderCard.setVisibility(View.GONE);
                    emptySenderCard.setVisibility(View.VISIBLE);
                } else {
                    emptySenderCard.setVisibility(View.GONE);
                    notEmptySenderCard.setVisibility(View.VISIBLE);

                    senderNameTv.setText(emailInfo.getSenderNickname());
                    senderEmailTv.setText(emailInfo.getSenderAddress());
                    setImageTypeByServerType(senderTypeImage, emailInfo.getSMTPServer());
                }

                //show "Nick Name" layout only when nick name is not empty
                if (emailInfo.getSenderNickname().equals("")) {
                    emailNameLayout.setVisibility(View.GONE);
                } else {
                    emailNameLayout.setVisibility(View.VISIBLE);
                }

                // Collects non-empty addresses in field order, closing gaps, and places markers by
                // their position in this list. Example: RecAdd1 empty, RecAdd2 equal to the sender
                // address and RecAdd3 set give a list of two, with the marker in slot 0 and the
                // third field shown in slot 1.
                ArrayList<String> recipientAddressList = new ArrayList<>();
                if (!emailInfo.getRecAdd1().equals("")) {
                    recipientAddressList.add(emailInfo.getRecAdd1());
                    //如果第一个收件人地址与发件人相同，需要展示相应的”*“和说明
                    if (emailInfo.getRecAdd1().equals(emailInfo.getSenderAddress())) {
                        showSenderTipAt(recipientAddressList.size() - 1);
                    }
                }
                if (!emailInfo.getRecAdd2().equals("")) {
                    recipientAddressList.add(emailInfo.getRecAdd2());
                    //如果第二个收件人地址与发件人相同，需要展示相应的”*“和说明
                    if (emailInfo.getRecAdd2().equals(emailInfo.getSenderAddress())) {
                        showSenderTipAt(recipientAddressList.size() - 1);
                    }
                }
                if (!emailInfo.getRecAdd3().equals("")) {
                    recipientAddressList.add(emailInfo.getRecAdd3());
                    if (emailInfo.getRecAdd3().equals(emailInfo.getSenderAddress())) {
                        //如果第三个收件人地址与发件人相同，需要展示相应的”*“和说明
                        showSenderTipAt(recipientAddressList.size() - 1);
                    }
                }
                if (recipientAddressList.size() == 0) {
                    //if the recipient address list is empty, show the empty card
                    emptyRecipientCard.setVisibility(View.VISIBLE);
                    notEmptyRecipientCard.setVisibility(View.GONE);
                } else {
                    emptyRecipientCard.setVisibility(View.GONE);
                    notEmptyRecipientCard.setVisibility(View.VISIBLE);
                    // Text is written only for visible rows. Hidden rows keep whatever text they
                    // last had.
                    for (int i = 0; i < recipientAddressMaxCount; i++) {
                        //show a layout only for each existing address, hide the rest
                        if (i < recipientAddressList.size()) {
                            recipientLayoutList.get(i).setVisibility(View.VISIBLE);
                            recipientTvList.get(i).setText(recipientAddressList.get(i));
                        } else {
                            recipientLayoutList.get(i).setVisibility(View.GONE);
                        }
                    }
                }
                // The interval row's visibility comes from the presenter's flag, but its text is
                // still set below in either case.
                if (isShowEmailInterval) {
                    emailIntervalLayout.setVisibility(View.VISIBLE);
                } else {
                    emailIntervalLayout.setVisibility(View.GONE);
                }

                setAttachmentTv(emailInfo);
                // DeviceRemoteManager turns the stored interval value into the string that is
                // displayed.
                setEmailIntervalTextview(DeviceRemoteManager.getEmailIntervalString(emailInfo.getInterval()));
            }
        });
    }

    /**
     * Compares the SMTP server string with the three EmailInfo server constants. Any other value
     * gets the generic icon.
     */
    private void setImageTypeByServerType(ImageView imageView, String serverType) {

        if (serverType.equals(EmailInfo.GMAIL_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_gamil_icon);
        } else if (serverType.equals(EmailInfo.YAHOO_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_yahoo_icon);
        } else if (serverType.equals(EmailInfo.OUTLOOK_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_outlook_icon);
        } else {
            imageView.setImageResource(R.drawable.setting_email_other_icon);
        }
    }

    /**
     * On failure the loading view stays visible in its failed state. Its retry button resets the
     * page and calls loadEmailData, whereas the visible path calls getEmailData.
     */
    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.setLoadFailedState(R.string.nothing);
                loadDataView.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setViewBeforeGetData();
                        mPresenter.loadEmailData();
                    }
                });
            }
        });
    }
}
