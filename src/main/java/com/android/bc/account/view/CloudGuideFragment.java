package com.android.bc.account.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.CloudStorage.CloudVideoAdapter;
import com.android.bc.CloudStorage.CloudVideoFragment;
import com.android.bc.CloudStorage.CloudVideoItemData;
import com.android.bc.CloudStorage.DownloadDialog;
import com.android.bc.CloudStorage.RenameVideoFragment;
import com.android.bc.CloudStorage.VideoSelectDrawer;
import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.DailyVideoNumBean;
import com.android.bc.CloudStorage.bean.DeleteVideoResultBean;
import com.android.bc.CloudStorage.bean.DownloadUrlBean;
import com.android.bc.CloudStorage.bean.HasVideoDeviceItemBean;
import com.android.bc.CloudStorage.bean.VideoListInfo;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.DeleteUserVideoRequest;
import com.android.bc.URLRequest.VideoCloud.GetDailyVideoNumRequest;
import com.android.bc.URLRequest.VideoCloud.GetDownloadUrlRequest;
import com.android.bc.URLRequest.VideoCloud.GetHasVideoDeviceListReq;
import com.android.bc.URLRequest.VideoCloud.QueryUserVideoListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BasicPlan.Subscription;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.HideHeaderLayout;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the header's buy and detail icons, which
 * loadHeaderStorageInfo attaches to this fragment.
 */
public class CloudGuideFragment extends BCFragment implements View.OnClickListener {
    /**
     * Static, so it outlives the fragment and is shared by all instances. Null means no video list
     * has loaded yet, which updateRefreshEnable uses to keep pull-to-refresh off; empty means a
     * load returned no videos. Its indices match adapter positions because refreshVideoPart builds
     * mCloudVideoList from it in the same order.
     */
    private static List<CloudVideoInfo> mCloudVideoDetailList;

    /**
     * Both labels are resolved once, when the class is initialised; refreshBottomBtn picks one of
     * them by login state.
     */
    private static final String LOGIN_SIGN_UP = Utility.getResString(R.string.account_center_account_login_button);
    private static final String OPEN_CLOUD_SERVICE = Utility.getResString(R.string.cloud_settings_page_buy_cloud_button);
    public static final String BUY_PLAN_URL =
            BaseRequest.URL_CLOUD + "user/subscribe-plan/";
    /**
     * Page size for the main list; a reply with at least this many videos turns on the load-more
     * footer in refreshLoadMoreViewState.
     */
    public static final int PAGE_SIZE = 40;
    /**
     * Page size for the drawer's time-slider queries; a full page triggers the next one, up to ten
     * follow-up pages per day.
     */
    public static final int MAX_PAGE_VIDEO_SIZE = 100;
    /**
     * getIsCloudEverEnabled treats every status except this one as enabled, so waiting and expired
     * plans still show the header and video area.
     */
    private static final String UI_NEVER_SUBSCRIBE = "NULL";
    private static final String UI_ACTIVE = "active";
    private static final String UI_EXPIRED = "OTHERS";
    private static final String UI_WAITING_WHEN_PENDING = "waiting";
    /**
     * Static like the video list, so a status learned by one instance is seen by the next;
     * clearDataOnLogout and onDestroy reset it.
     */
    private static String mPlanStatus = UI_NEVER_SUBSCRIBE;
    /**
     * Keys for the tasks tracked by mMultiTaskStateMonitor in onGetPlanStatusSucceed; each task
     * reports success or failure under its own key.
     */
    public static final int GET_HAS_VIDEO_DEVICE_TASK_KEY = 1;
    public static final int GET_VIDEO_TASK_KEY = 2;
    public static final int GET_BIND_DEVICE_TASK_KEY = 3;
    public static final int GET_PLAN_DEVICE_TASK_KEY = 4;

    private NestedScrollView mHeaderCard;

    private View card;
    private TextView mTvPlanName;
    private ProgressBar mPgStorage;

    private HideHeaderLayout mHideHeaderLayout;

    private BCLoadButton mBtnLoginSignUp;
    private ImageView mImLogo;
    private RelativeLayout mRlContainerPlan;
    private TextView mTvCameraAccount;
    private TextView mTvStorageUsage;
    private TextView mTvValidityValue;
    private ImageView mImBuy;
    private ImageView mImDetail;
    private RecyclerView mVideoList;
    private VideoSelectDrawer mVideoSelectDrawer;
    private FrameLayout mDrawerTitleMaskLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CloudVideoAdapter mCloudVideoAdapter;
    private TextView mDeleteBtn;
    private TextView mRenameBtn;
    private LinearLayout mRenameLl;
    private ImageView mRenameImg;
    private LinearLayout mDeleteLl;
    private ImageView mDeleteImg;
    private LinearLayout mEditFileLl;
    private TextView mCurrentDateTv;
    private Dialog mDeleteVideoDialog;
    private ScrollView mUnusualScrollView;
    private TextView mCheckSupportDeviceTv;
    private BCLoadButton mNoFileBindCameraBtn;
    private TextView mNoFileExpireTv;
    private BCLoadButton mNoFileSubscribeBtn;
    private LoadDataView mLoadDataView;
    private TextView mCloudDesTv;
    private AutoFitImageView mCloudIntroImg;
    private ViewGroup mNoFileLl;
    private ViewGroup mStartServiceContainer;
    private BCNavigationBar mNavBar;
    /**
     * Set after the first onLoadVideoResultOnEnter, so later visits skip loadVideoOnEnter and keep
     * the list that is already shown.
     */
    private boolean mIsVideoEverLoaded;

    private UserStoragePlanRequest mUserStoragePlanRequest;
    private GetUrlCallback mGetUrlCallback = new GetUrlCallback();
    private GetDownloadUrlRequest mGetDownloadUrlRequest;
    /**
     * Null selects all devices; onDeviceSelectDone sets it and every video query passes it as the
     * uid filter.
     */
    private String mSelDeviceUid;
    /**
     * Time filter chosen in the drawer; null on either side means no bound, since queryVideoList
     * converts only non-null values.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private Subscription mSubscription;
    private BaseRequest.Delegate mSubscriptionDelegate;
    private GetRequest mGetSubscriptionRequest;
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();
    private BindDeviceListCallback mQueryBindDeviceCallback = new BindDeviceListCallback();
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    private BaseStateChangeCallback mLogoutDelete;
    /**
     * Display models for the adapter, rebuilt from mCloudVideoDetailList on each refreshVideoPart.
     */
    private List<CloudVideoItemData> mCloudVideoList = new ArrayList<>();
    /**
     * Drawer entries: index 0 is the "All" entry whenever any device has videos, and
     * onDeviceSelectDone indexes into this list.
     */
    private List<VideoSelectDrawer.DeviceInfo> mDrawerDeviceList = new ArrayList<>();
    /**
     * Pads to two digits, e.g. 3 becomes "03", for the date shown above the list.
     */
    public DecimalFormat df = new DecimalFormat("00");

    private BaseRequest.Delegate mGetVideoNoLimitCallback;
    private QueryUserVideoListRequest mQueryUserVideoListRequest;
    private List<DeleteUserVideoRequest> mDeleteUserVideoRequestList = new ArrayList<>();
    private DeleteVideoCallback mDeleteVideoCallback;
    private GetHasVideoDeviceListReq mGetHasVideoDeviceListReq;
    /**
     * Uids the server reports as having videos; only these devices get drawer entries.
     */
    private List<String> mHasVideoDeviceList = new ArrayList<>();
    private RefreshVideoListCallback mRefreshVideoListCallback;
    private LoadVideoByConditionCallback mLoadVideoByConditionCallback;
    private LoadMoreVideoCallback mLoadMoreVideoCallback;
    private GetDailyVideoNumRequest mDailyVideoNumRequest;
    private DailyVideoNumCallback mDailyVideoNumCallback;
    private BaseQueryTimelineVideoCallback mQueryDateCallback;
    private QueryUserVideoListRequest mQueryDateSliderVideoListRequest;
    /**
     * Videos gathered for the chosen day across all time-slider pages; replaced with a new list
     * for each day picked.
     */
    private ArrayList<CloudVideoInfo> mTimeSliderVideoList;
    /**
     * Follow-up page count for the current time-slider day; reset to zero when paging stops or
     * fails.
     */
    private int mTimeSliderQueryCircles;
    private MyDownloadListener mDownloadListener;
    /**
     * Last download URL received; getDownloadFileName takes the file extension from it.
     */
    private String mDownloadUrl;
    private DownloadDialog mDownloadDialog;
    private DownloadFileTask mDownloadUtil;
    /**
     * Video picked for download; startDownloading, the URL reply and the dialogs all name the file
     * from it.
     */
    private CloudVideoInfo mDownloadVideoInfo;

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // The layout is inflated without attaching; the framework adds it to container.
        view = inflater.inflate(R.layout.cloud_guide_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here rather than in onCreateView because initContentView reads
        // getView(), which is set only after onCreateView returns.
        initViews(view);
    }


    /**
     * initHeadView must run first: setListeners uses mUnusualScrollView and the header views it
     * finds, and refreshheadview fills those header views.
     */
    private void initViews(View view) {
        initHeadView(view);
        initContentView(view);

        // Fills the header from the account's cached storage bean before any network reply, so
        // numbers show at once.
        refreshheadview();
        setListeners();
    }

    private void initContentView(View view) {
        mBtnLoginSignUp = (BCLoadButton) view.findViewById(R.id.btn_login_sign_up);
        mCloudDesTv = (TextView) view.findViewById(R.id.cloud_des);
        // The description text has a placeholder that receives the app name.
        mCloudDesTv.setText(String.format(Utility.getResString(R.string.cloud_settings_page_des_cloud), Utility.getResString(R.string.app_name)));
        mStartServiceContainer = (ViewGroup) view.findViewById(R.id.ll_container_start_service);
        mBtnLoginSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartServiceClick();
            }
        });

        mCloudIntroImg = (AutoFitImageView) view.findViewById(R.id.cloud_intro_img);

        mVideoList = (RecyclerView) view.findViewById(R.id.video_list);
        mLoadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);

        mNoFileLl = (ViewGroup) view.findViewById(R.id.no_file_ll);
        mNoFileExpireTv = (TextView) view.findViewById(R.id.no_file_expire_tv);
        mNoFileBindCameraBtn = (BCLoadButton) view.findViewById(R.id.no_file_bind_camera_btn);
        mNoFileSubscribeBtn = (BCLoadButton) view.findViewById(R.id.no_file_subscribe_btn);
        mCheckSupportDeviceTv = (TextView) view.findViewById(R.id.tv_check_support_device);

        // The adapter is told the page size, which it can use for its paging footer.
        mCloudVideoAdapter = new CloudVideoAdapter(getContext(), PAGE_SIZE);
        // Twice the side margin, one for each edge of the grid.
        mCloudVideoAdapter.listHorizonMargin = (int) (2 * Utility.getResDimention(R.dimen.cloud_video_list_left_right_margin));
        mCloudVideoAdapter.setIsHideFooter(false);
        mCloudVideoAdapter.setOnItemClickPlayListener(new ItemClickPlayListenerImpl());
        mCloudVideoAdapter.setOnDownloadClickListener(new MyDownloadClickListener());
        // Two columns; the spacing decoration is built with the same span of 2 so gaps line up
        // with the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mVideoList.setLayoutManager(gridLayoutManager);
        mVideoList.setAdapter(mCloudVideoAdapter);
        CloudVideoAdapter.SpaceItemDecoration itemDecoration = new CloudVideoAdapter.SpaceItemDecoration((int) Utility.getResDimention(R.dimen.cloud_video_list_left_right_margin),
                2);
        mVideoList.addItemDecoration(itemDecoration);
        mVideoList.setNestedScrollingEnabled(true);
        mCloudVideoAdapter.setSpaceItemDecoration(itemDecoration);

        mVideoSelectDrawer = (VideoSelectDrawer) view.findViewById(R.id.video_select_drawer);
        // The drawer starts closed; other handlers check its mode before enabling refresh or
        // closing it.
        mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);

        mDrawerTitleMaskLayout = (FrameLayout) view.findViewById(R.id.drawer_title_mask_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Utility.getResColor(R.color.black_level_one_333333));
        mDeleteBtn = (TextView) view.findViewById(R.id.delete);
        mRenameBtn = (TextView) view.findViewById(R.id.rename);
        mRenameLl = (LinearLayout) view.findViewById(R.id.rename_ll);
        mRenameImg = (ImageView) view.findViewById(R.id.rename_video_img);
        mDeleteLl = (LinearLayout) view.findViewById(R.id.delete_ll);
        mDeleteImg = (ImageView) view.findViewById(R.id.delete_video_img);
        mEditFileLl = (LinearLayout) view.findViewById(R.id.edit_file_ll);
        mEditFileLl.setVisibility(View.GONE);
        mCurrentDateTv = (TextView) view.findViewById(R.id.current_date_tv);
        mHideHeaderLayout = (HideHeaderLayout) view.findViewById(R.id.hide_header);
        // The camera card in the header; its measured height later sets how far the header can
        // scroll away.
        card = getView().findViewById(R.id.camera_card_include);
        mNavBar = (BCNavigationBar) view.findViewById(R.id.nav);
        mNavBar.setTitle(R.string.cloud_settings_page_title);
        // The edit label is set and then hidden; refreshEditBtn shows it only once there are
        // videos.
        mNavBar.showConfirmTv(Utility.getResString(R.string.common_view_edit_button));
        mNavBar.setRightConfirmTvInvisible();
        TextView rightTextView = mNavBar.getRightTv();
        rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


        // Rename and delete stay disabled until SelectedItemChangeListenerImpl sees a selection.
        setRenameBtnEnabled(false);
        setDeleteBtnEnabled(false);
        // The drawer shows at start only when a list from an earlier visit is still cached in the
        // static field.
        setDrawerVisible(mCloudVideoDetailList != null && mCloudVideoDetailList.size() > 0);
    }

    private void setListeners() {
        mNoFileBindCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-camera button acts only when the cloud has ever been enabled.
                if (getIsCloudEverEnabled()) {
                    new AddCloudDeviceDialog(getContext()).show();
                }
            }
        });

        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first retry listener; showLoadFailed replaces it with one that runs the
                // runnable it is given.
                runOnUiThread(new NormalRetryRunnable());
            }
        });

        mNoFileSubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBuyPage(BUY_PLAN_URL);
            }
        });

        // Created once and registered for the logout event, so a logout anywhere clears this
        // page's static data; onDestroy unregisters it.
        if (mLogoutDelete == null) {
            mLogoutDelete = new BaseStateChangeCallback() {
                @Override
                public void onStateChange(Object callbackObj) {
                    clearDataOnLogout();
                }
            };
        }

        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.ACCOUNT_LOGOUT, mLogoutDelete);

        // The tip string has the link text formatted into it, and startIndex finds where that text
        // begins so only it becomes clickable and blue.
        SpannableStringBuilder style = new SpannableStringBuilder();
        String totalStr = String.format(Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_tip),
                Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_link));
        style.append(totalStr);
        int startIndex = totalStr.indexOf(Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_link));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onCheckSupportedDeviceClick();
            }
        };

        style.setSpan(clickableSpan, startIndex,
                totalStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is set again after the colour span is added; LinkMovementMethod is what makes
        // the ClickableSpan react to taps.
        mCheckSupportDeviceTv.setText(style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.common_blue_text));
        style.setSpan(foregroundColorSpan, startIndex,
                totalStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCheckSupportDeviceTv.setMovementMethod(LinkMovementMethod.getInstance());
        mCheckSupportDeviceTv.setText(style);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load-more is running, because both use
                // mQueryUserVideoListRequest and queryVideoList would cancel the page that is
                // loading.
                if (mCloudVideoAdapter.getIsLoadingMore()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mSwipeRefreshLayout.setRefreshing(true);
                    if (mRefreshVideoListCallback == null) {
                        mRefreshVideoListCallback = new RefreshVideoListCallback();
                    }
                    // A refresh keeps the current device and time filters and asks for the first
                    // page again (no start id).
                    queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, null, PAGE_SIZE, mRefreshVideoListCallback);
                }
            }
        });

        mCloudVideoAdapter.setLoadMoreListener(new CloudVideoAdapter.LoadMoreListener() {
            @Override
            public boolean onLoadMore() {
                // Returns whether a page request was sent; in edit mode none is sent so selected
                // positions don't shift under the user.
                boolean result = false;
                if (mCloudVideoAdapter.isInEditMode()) {
                    result = false;
                } else {
                    result = true;
                    if (mLoadMoreVideoCallback == null) {
                        mLoadMoreVideoCallback = new LoadMoreVideoCallback();
                    }

                    // The id of the last loaded video is sent as the start id so the next page
                    // begins after it; with an empty list it stays null and the first page is
                    // asked for.
                    Long startId = null;
                    if (mCloudVideoDetailList.size() > 0) {
                        startId = mCloudVideoDetailList.get(mCloudVideoDetailList.size() - 1).id;
                    }

                    queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, startId, PAGE_SIZE, mLoadMoreVideoCallback);
                }

                return result;
            }
        });

        mCloudVideoAdapter.setFirstVisibleItemChangedListener(new CloudVideoAdapter.FirstVisibleItemChangedListener() {
            @Override
            public void onFirstVisibleItemChanged(int firstVisibleIndex) {
                // The index is checked against the list because the adapter may report a position
                // from before the list changed.
                if (firstVisibleIndex >= 0 && firstVisibleIndex < mCloudVideoDetailList.size()) {
                    CloudVideoInfo videoInfo = mCloudVideoDetailList.get(firstVisibleIndex);

                    if (videoInfo.createdAt != null) {
                        Calendar cal = Utility.getLocalTime(videoInfo.createdAt);
                        // Shown as MM/DD/YYYY; Calendar.MONTH counts from 0, hence the +1, so
                        // month index 2 with day 7 becomes "03/07/" and the year.
                        String date = df.format(cal.get(Calendar.MONTH) + 1) + "/" + df.format(cal.get(Calendar.DAY_OF_MONTH)) + "/" + cal.get(Calendar.YEAR);
                        mCurrentDateTv.setText(date);
                    }
                }
            }
        });

        mCloudVideoAdapter.setOnEditModeChangeListener(new CloudVideoAdapter.OnEditModeChangeListener() {
            @Override
            public void onEditModeChange(boolean isInEditMode) {
                // Refresh is recomputed because edit mode alone disables pull-to-refresh.
                updateRefreshEnable();
                refreshEditBtn();

                // In edit mode the left back arrow becomes a text button for select all, which
                // setOnBackClickListener handles.
                if (isInEditMode) {
                    mNavBar.getLeftButton().setVisibility(View.GONE);
                    mNavBar.getLeftTv().setText(R.string.player_views_channel_selection_page_select_all);
                    mNavBar.getLeftTv().setVisibility(View.VISIBLE);
                } else {
                    mNavBar.getLeftButton().setVisibility(View.VISIBLE);
                    mNavBar.getLeftTv().setVisibility(View.GONE);
                    setRenameBtnEnabled(false);
                    setDeleteBtnEnabled(false);
                }

                refreshSelectionCountTv();

                // The drawer hides in edit mode so filters can't change while videos are selected.
                setDrawerVisible(!isInEditMode);
            }
        });

        mCloudVideoAdapter.setOnSelectModeChangeListener(new SelectModeChangeListenerImpl());

        mCloudVideoAdapter.setOnSelectedItemChangeListener(new SelectedItemChangeListenerImpl());

        mNavBar.setRightTvListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles edit mode; the adapter then calls onEditModeChange above, which redraws
                // the buttons and title.
                boolean isToEditMode = !mCloudVideoAdapter.isInEditMode();
                mCloudVideoAdapter.setIsInEditMode(isToEditMode);
            }
        });

        mNavBar.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In edit mode the left control is select/deselect all, so it toggles the
                // selection instead of leaving the page.
                if (mCloudVideoAdapter.isInEditMode()) {
                    mCloudVideoAdapter.selectOrCancelAll();
                } else {
                    onBackPressed();
                }
            }
        });

        setDrawerListener();

        mRenameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> selectedList = mCloudVideoAdapter.getSelectedList();

                // Rename needs exactly one selected position that is inside the current list.
                if (selectedList == null || selectedList.size() != 1 || selectedList.get(0) < 0 || selectedList.get(0) >= mCloudVideoDetailList.size()) {
                    return;
                }

                int selectedIndex = selectedList.get(0);
                CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(selectedIndex);

                // check id
                Long id = cloudVideoInfo.id;

                if (id == null) {
                    Log.e(getClass().getName(), "(onClick) --- id is null");
                    return;
                }

                // The rename page gets the video id under "FILE_ID" and the shown name under
                // "VIDEO_NAME".
                RenameVideoFragment renameVideoFragment = new RenameVideoFragment();

                Bundle modifyVideoNameBundle = new Bundle();
                modifyVideoNameBundle.putLong("FILE_ID", id);
                String name = cloudVideoInfo.getFileNameNotEmpty();
                modifyVideoNameBundle.putString("VIDEO_NAME", name);
                renameVideoFragment.setArguments(modifyVideoNameBundle);
                // Gives the rename page access to the current video list.
                renameVideoFragment.setCloudVideoListFetcher(new RenameVideoFragment.CloudVideoListFetcher() {

                    @Override
                    public List<CloudVideoInfo> getCloudVideoInfoList() {
                        // Returns the live static list, so the rename page sees the same objects
                        // this page shows.
                        return mCloudVideoDetailList;
                    }
                });
                goToSubFragment(renameVideoFragment);
                // Edit mode ends as soon as the rename page opens, which clears the selection.
                mCloudVideoAdapter.setIsInEditMode(false);
                reportEvent("renameVideo");
            }
        });

        mDeleteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> selectedList = mCloudVideoAdapter.getSelectedList();

                if (selectedList == null || selectedList.size() == 0) {
                    Log.e(getClass().getName(), "(onClick) --- illegal params");
                    return;
                }

                // Selected positions outside the list and videos without an id are dropped, so
                // fileIdList can be shorter than the selection that the dialog message counts.
                List<Long> fileIdList = new ArrayList<>();

                for (int itemId : selectedList) {
                    if (itemId < 0 || itemId >= mCloudVideoDetailList.size()) {
                        continue;
                    }

                    CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(itemId);

                    if (cloudVideoInfo.id != null) {
                        try {
                            fileIdList.add(cloudVideoInfo.id);
                        } catch (Exception ignore) {
                        }
                    }
                }

                String tip = String.format(Utility.getResString(R.string.sidebar_cloud_video_page_delete_dialog_msg), selectedList.size());
                // Nothing is deleted until the user confirms; the ids captured here are what
                // deleteVideos receives.
                mDeleteVideoDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.sidebar_cloud_video_page_delete_dialog_title)
                        .setMessage(tip)
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                reportEvent("deleteVideo");
                                deleteVideos(fileIdList);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_cancel_button, null)
                        .create();
                mDeleteVideoDialog.show();
            }
        });

        // Runs on each layout pass until both the card and the list have a height, then records
        // the header height as the hide-header scroll distance and as the bottom margin of the
        // abnormal-state scroller, and removes itself so this happens once.
        card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (card.getMeasuredHeight() > 0 && mVideoList.getMeasuredHeight() > 0) {
                    int headerHeight = card.getMeasuredHeight();

                    mHideHeaderLayout.setScrollHeight(headerHeight);
                    Utility.addMargins(mUnusualScrollView, 0, 0, 0, headerHeight);
                    card.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mHideHeaderLayout.setScrollDelegate(new HideHeaderLayout.ScrollDelegate() {

            @Override
            public void onScroll(int scrollY) {
                // The drawer is pinned below the visible part of the header: with a 300 px header
                // scrolled by 120 px its top margin becomes 180 px.
                ViewGroup.LayoutParams layoutParams = mVideoSelectDrawer.getLayoutParams();

                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = mHideHeaderLayout.getScrollHeight() - scrollY;
                    mVideoSelectDrawer.setLayoutParams(layoutParams);
                }

                // Refresh and the loading view's offset both depend on the scroll position, so
                // they are recomputed on every scroll.
                updateRefreshEnable();
                updateLoadViewMarTop();
            }

            @Override
            public void onHeaderStartAppear() {

            }

            @Override
            public void onHeaderDisappear() {

            }

            @Override
            public void onCompleteHeaderVisible() {

            }

            @Override
            public void onHeaderStartHide() {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // While the progress dialog shows, back is consumed and nothing else happens.
        if (isProgressShowing()) {
            result = true;
            return result;
        } else {
            // Otherwise the previous fragment is restored first and the base class result is
            // returned.
            backToLastFragment();
        }
        result = super.onBackPressed();
        return result;
    }

    private void setDrawerListener() {
        mVideoSelectDrawer.setOnDateSelectDoneListener(new VideoSelectDrawer.OnDateSelectDoneListener() {
            @Override
            public void onDateSelectDone(Calendar startTime, Calendar endTime) {
                if (mStartTime != endTime || mEndTime != endTime
                        || startTime != null && endTime != null
                        && (startTime.getTimeInMillis() != mStartTime.getTimeInMillis()
                        || endTime.getTimeInMillis() != mEndTime.getTimeInMillis())) {
                    // Both calendars are cloned so the stored filter doesn't share objects with
                    // the drawer; the list is then cleared and reloaded from the first page.
                    mStartTime = (Calendar) startTime.clone();
                    mEndTime = (Calendar) endTime.clone();
                    clearAndReloadVideo();
                }
            }
        });

        mVideoSelectDrawer.setOnDeviceSelectDoneListener(new VideoSelectDrawer.OnDeviceSelectDoneListener() {
            @Override
            public void onDeviceSelectDone(int selectedIndex, boolean isChanged) {
                List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

                // Device selection is ignored until the bound device list has loaded.
                if (userDeviceList == null) {
                    Log.e(getClass().getName(), "(onItemClickListener) --- userDeviceList is null");
                    return;
                }

                if (isChanged) {
                    // When the device changes, the drawer's per-day counts are cleared because
                    // they were for the previous device.
                    mVideoSelectDrawer.refreshYearDailyVideoNum(null);
                }

                // Index 0 is the "All" entry built in onLoadVideoResultOnEnter, which removes the
                // device filter.
                if (selectedIndex == 0) {
                    if (mSelDeviceUid != null) {
                        mSelDeviceUid = null;
                    }

                    clearAndReloadVideo();
                } else {
                    VideoSelectDrawer.DeviceInfo selDeviceDrawer = null;

                    // The index is checked against the drawer list before use.
                    if (mDrawerDeviceList != null && mDrawerDeviceList.size() > selectedIndex) {
                        selDeviceDrawer = mDrawerDeviceList.get(selectedIndex);
                    }

                    if (selDeviceDrawer != null) {
                        mVideoSelectDrawer.setSelectedDevice(selDeviceDrawer.name);

                        String newUid = selDeviceDrawer.uid;

                        if (newUid == null) {
                            Log.e(getClass().getName(), "(onDeviceSelectDone) --- newUid is null");
                            return;
                        }

                        // The list reloads only when the uid actually changes.
                        if (!newUid.equals(mSelDeviceUid)) {
                            mSelDeviceUid = newUid;
                            clearAndReloadVideo();
                        }
                    }
                }
            }
        });

        mVideoSelectDrawer.setOnDrawerModeChangeListener(new VideoSelectDrawer.OnDrawerModeChangeListener() {
            @Override
            public void onDrawerModeChange(VideoSelectDrawer.DRAWER_MODE_E drawerMode) {
                // Pull-to-refresh is allowed only while the drawer is closed, so every mode change
                // recomputes it.
                updateRefreshEnable();

                if (drawerMode == VideoSelectDrawer.DRAWER_MODE_E.SELECT_DEVICE) {
                    reportEvent("clickSelectDevice");
                } else if (drawerMode == VideoSelectDrawer.DRAWER_MODE_E.SELECT_YEAR_TYPE) {
                    reportEvent("clickSelectTime");
                }
            }
        });

        mVideoSelectDrawer.setOnSelectTimeOpenListener(new VideoSelectDrawer.OnSelectTimeOpenListener() {
            @Override
            public void onOpenTimeSelect() {
                // The loading state shows only when the drawer has no counts yet, so counts
                // already shown stay while the new request runs.
                if (!mVideoSelectDrawer.getIsHasVideoData()) {
                    mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GETTING_DATES_TYPE);
                }

                queryYearDailyVideoNum();
            }
        });

        mVideoSelectDrawer.setOnDateSelectedListener(new VideoSelectDrawer.OnDateSelectedListener() {
            @Override
            public void onDateSelectedListener(int year, int month, int date) {
                // Only the current and previous year are accepted, matching the one-year range
                // that queryYearDailyVideoNum sets, plus basic month and day bounds.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                if ((year != currentYear && year != currentYear - 1)
                        || month < 1 || month > 12
                        || date < 1 || date > 31) {
                    return;
                }

                // A new list is given to the slider first so the chosen day starts empty; each
                // page is then appended to it.
                mTimeSliderVideoList = new ArrayList<>();

                mVideoSelectDrawer.setTimeSliderVideos(mTimeSliderVideoList);
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                // The day runs from 00:00:00 to 23:59:59; Calendar months start at 0, hence month
                // - 1.
                startTime.set(year, month - 1, date, 0, 0, 0);
                endTime.set(year, month - 1, date, 23, 59, 59);

                if (mQueryDateCallback == null) {
                    // Created once and reused for every day picked. Inside this class, startTime
                    // and endTime resolve to the inherited fields rather than the enclosing
                    // locals, so the values assigned just before each query are the ones used.
                    mQueryDateCallback = new BaseQueryTimelineVideoCallback() {
                        @Override
                        public void onConfirm(String checkString) {
                            try {
                                // Replies that arrive after the drawer has left the hour view are
                                // dropped.
                                if (mVideoSelectDrawer == null
                                        || mVideoSelectDrawer.getDrawerMode() != VideoSelectDrawer.DRAWER_MODE_E.SELECT_HOUR_TYPE) {
                                    Log.d(getClass().getName(), "fortest (onConfirm) --- mVideoSelectDrawer.getDrawerMode() != SELECT_HOUR_TYPE");
                                    return;
                                }

                                Gson gson = new Gson();
                                ArrayList<CloudVideoInfo> listTemp = new ArrayList<>();
                                VideoListInfo userBean = gson.fromJson(checkString, VideoListInfo.class);

                                if (userBean.videos != null) {
                                    for (CloudVideoInfo videoInfo : userBean.videos) {
                                        // Every list callback appends "small.jpg" to each cover
                                        // URL before storing the video.
                                        videoInfo.coverUrl = videoInfo.coverUrl + "small.jpg";
                                        listTemp.add(videoInfo);
                                    }
                                }

                                // If the videos are not on the day of startTime, discard them.
                                if (listTemp.size() > 0) {
                                    Long createdAt = listTemp.get(0).createdAt;
                                    Calendar c = Calendar.getInstance();

                                    // Only month and day of the first video are compared with the
                                    // query day; a null createdAt throws on unboxing and the catch
                                    // turns it into onReject.
                                    c.setTimeInMillis(createdAt);

                                    if (c.get(Calendar.MONTH) != startTime.get(Calendar.MONTH)
                                            || c.get(Calendar.DAY_OF_MONTH) != startTime.get(Calendar.DAY_OF_MONTH)) {
                                        Log.d(getClass().getName(), "fortest (onConfirm) --- not in the same day");
                                        return;
                                    }
                                }

                                mTimeSliderVideoList.addAll(listTemp);
                                mVideoSelectDrawer.setTimeSliderVideos(mTimeSliderVideoList);

                                // Query the next page.
                                if (listTemp.size() >= MAX_PAGE_VIDEO_SIZE && mTimeSliderQueryCircles < 10) {
                                    // The next page starts after the last video gathered. The
                                    // first page plus at most ten follow-ups gives at most 11
                                    // pages of 100, i.e. 1100 videos per day.
                                    long startId = mTimeSliderVideoList.get(mTimeSliderVideoList.size() - 1).id;
                                    Log.d(getClass().getName(), "fortest (onConfirm) --- queryVideoList startId = " + startId + "; mTimeSliderQueryCircles = " + mTimeSliderQueryCircles);
                                    mTimeSliderQueryCircles++;
                                    queryVideoList(mQueryDateSliderVideoListRequest, mSelDeviceUid, startTime, endTime, startId, MAX_PAGE_VIDEO_SIZE, mQueryDateCallback);
                                } else {
                                    mTimeSliderQueryCircles = 0; // reset
                                }
                            } catch (Exception e) {
                                // Any parse or lookup failure goes to onReject, which resets the
                                // page counter.
                                onReject(-1, "Date error");
                            }
                        }

                        @Override
                        public void onReject(int error, String error_msg) {
                            Log.d(getClass().getName(), "fortest (onReject) --- msg = " + error_msg);
                            mTimeSliderQueryCircles = 0;
                        }
                    };
                }

                // The day bounds are stored on the callback before sending so its onConfirm
                // compares against this day and pages within it.
                mQueryDateCallback.startTime = startTime;
                mQueryDateCallback.endTime = endTime;
                // The first page is asked for with no start id.
                queryVideoList(mQueryDateSliderVideoListRequest, mSelDeviceUid, startTime, endTime, null, MAX_PAGE_VIDEO_SIZE, mQueryDateCallback);
            }
        });

        mVideoSelectDrawer.setOnRetryListener(new VideoSelectDrawer.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry behaves like opening the time selector: it shows loading only when no
                // counts are shown yet and re-sends the count query.
                if (!mVideoSelectDrawer.getIsHasVideoData()) {
                    mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GETTING_DATES_TYPE);
                }

                queryYearDailyVideoNum();
            }
        });
    }

    /**
     * Asks for per-day video counts over one year ending today: if today is day D of year Y, the
     * range runs from D+1 of Y-1 at 00:00:00 to D of Y at 23:59:59. The drawer gets the same range
     * so it can lay out its calendar.
     */
    private void queryYearDailyVideoNum() {
        Calendar cMonth = Calendar.getInstance();

        if (cMonth == null) {
            Log.e(getClass().getName(), "(queryYearDailyVideoNum) --- month is null");
            return;
        }

        if (mDailyVideoNumCallback == null) {
            mDailyVideoNumCallback = new DailyVideoNumCallback();
        }

        Calendar startTime = (Calendar) cMonth.clone();
        Calendar endTime = (Calendar) cMonth.clone();
        startTime.set(Calendar.YEAR, cMonth.get(Calendar.YEAR) - 1);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.add(Calendar.DAY_OF_YEAR, 1); // Start one day after the same date last year.
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        mVideoSelectDrawer.setTimeRange(startTime, endTime);

        // The request object is built once and later just given new parameters, including the
        // current device filter.
        if (mDailyVideoNumRequest == null) {
            mDailyVideoNumRequest = new GetDailyVideoNumRequest(startTime.getTimeInMillis(), endTime.getTimeInMillis(), mSelDeviceUid, mDailyVideoNumCallback);
        } else {
            mDailyVideoNumRequest.setParams(startTime.getTimeInMillis(), endTime.getTimeInMillis(), mSelDeviceUid, mDailyVideoNumCallback);
        }

        // Any count request still running is cancelled before sending, so an older reply can't
        // overwrite the drawer.
        mDailyVideoNumRequest.cancelTask();
        mDailyVideoNumRequest.sendRequestAsync();
    }

    /**
     * Deletes in batches of at most 100 ids, one request per batch, all reporting to the same
     * callback. For 250 ids, totalRound is ceil(2.5) = 3 and the batches hold 100, 100 and 50 ids.
     */
    private void deleteVideos(List<Long> fileIdList) {
        if (fileIdList == null || fileIdList.size() == 0) {
            return;
        }

        if (mDeleteVideoCallback == null) {
            mDeleteVideoCallback = new DeleteVideoCallback();
        }

        // Batch requests from an earlier delete are cancelled and dropped before new ones are
        // built.
        for (DeleteUserVideoRequest deleteUserVideoRequest : mDeleteUserVideoRequestList) {
            deleteUserVideoRequest.cancelTask();
        }

        mDeleteUserVideoRequestList.clear();
        int fileNum = fileIdList.size();
        int maxCountEachRound = 100;
        int totalRound = (int) Math.ceil(fileNum * 1.0d / maxCountEachRound);
        int nextIndex = 0;

        for (int round = 1; round <= totalRound; round++) {
            List<Long> filedIdListThisRound = new ArrayList<>();
            int roundSize = Math.min(fileNum - nextIndex, maxCountEachRound);

            for (int i = nextIndex; i < nextIndex + roundSize; i++) {
                filedIdListThisRound.add(fileIdList.get(i));
                Log.d(getClass().getName(), "fortest (deleteVideos) --- id = " + String.valueOf(fileIdList.get(i)));
            }

            Log.d(getClass().getName(), "fortest (deleteVideos) --- endOfThisRound----------------" + filedIdListThisRound.size());

            nextIndex += roundSize;
            DeleteUserVideoRequest deleteUserVideoRequest = new DeleteUserVideoRequest(mDeleteVideoCallback, filedIdListThisRound);
            mDeleteUserVideoRequestList.add(deleteUserVideoRequest);
        }

        Log.d(getClass().getName(), "fortest (deleteVideos) --- mDeleteUserVideoRequestList.size" + mDeleteUserVideoRequestList.size());
        // The callback learns the full id list before any request is sent, so it can tell when the
        // replies cover every id.
        mDeleteVideoCallback.init(fileIdList);

        for (DeleteUserVideoRequest deleteUserVideoRequest : mDeleteUserVideoRequestList) {
            deleteUserVideoRequest.sendRequestAsync();
        }

        // The progress dialog closes from DeleteVideoCallback once all batches have reported or
        // one fails.
        getProgressBar().show(Utility.getResString(R.string.sidebar_cloud_video_page_deleting));
    }

    /**
     * A new display list is created rather than cleared; the static video list goes back to null
     * and the plan to never-subscribed, so the next getData starts from scratch.
     */
    private void clearDataOnLogout() {
        mCloudVideoList = new ArrayList<>();
        clearCloudVideoData();
        mSubscription = null;
        mPlanStatus = UI_NEVER_SUBSCRIBE;
    }

    // Clears the cached cloud video list.
    public static void clearCloudVideoData() {
        mCloudVideoDetailList = null;
    }

    private void refreshHeadPlanName(Subscription bean) {
        // The header title comes from the plan title; without a plan nothing changes apart from a
        // log line.
        if (bean != null && bean.getPlan() != null) {
            mTvPlanName.setText(bean.getPlan().getTitle());
        } else {
            Log.e(getClass().getName(), "(refreshHeadPlanName) --- subscription is null");
        }
    }

    private void refreshSelectionCountTv() {
        boolean isEditMode = mCloudVideoAdapter.isInEditMode();
        // In edit mode the title counts the selection, e.g. "Selection(3)"; otherwise it shows the
        // page title.
        mNavBar.setTitle(isEditMode ? Utility.getResString(R.string.sidebar_cloud_video_page_selection) + "(" + mCloudVideoAdapter.getSelectedList().size() + ")" : Utility.getResString(R.string.cloud_settings_page_title));
    }

    private void onCheckSupportedDeviceClick() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // The web page is opened with its URL and title passed under the WebViewActivity keys.
        intent.putExtra("WebViewActivity_URL_KEY", BaseRequest.URL_CLOUD + "#security-banner-wap");
        intent.putExtra("WebViewActivity_TITLE_KEY", R.string.cloud_store_settings_title);
        this.startActivity(intent);
    }

    /**
     * Requests plan storage details only when the cloud is enabled, and adds its task key to the
     * caller's monitor list so the page waits for it. Any earlier storage request is cancelled
     * first. The buy and detail icons get their click listener here, so they react only after this
     * call.
     */
    private void loadHeaderStorageInfo(List<Integer> tasksIdList) {
        if (getIsCloudEverEnabled()) {
            if (tasksIdList != null) {
                tasksIdList.add(GET_PLAN_DEVICE_TASK_KEY);
            }

            if (mUserStoragePlanRequest != null) {
                mUserStoragePlanRequest.cancelTask();
            }

            mUserStoragePlanRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                @Override
                public void onConfirm(UserStoragePlanRequest.Bean bean) {
                    // A waiting status is resolved by the reply: an empty plan means never
                    // subscribed, otherwise active.
                    if (UI_WAITING_WHEN_PENDING.equals(mPlanStatus)) {
                        if (bean == null || bean.isDataEmpty()) {
                            mPlanStatus = UI_NEVER_SUBSCRIBE;
                        } else {
                            mPlanStatus = UI_ACTIVE;
                        }
                    }

                    refreshHeadStorageInfo(bean);
                    refreshCloudUiMode();
                    mMultiTaskStateMonitor.taskSucceeded(GET_PLAN_DEVICE_TASK_KEY);
                }

                @Override
                public void onReject(int error, String error_msg) {
                    // Error code 32782 is handled as no plan: the status becomes never-subscribed
                    // and the task still counts as succeeded, so the page shows the start-service
                    // view rather than a load failure.
                    if (32782 == error) {
                        mPlanStatus = UI_NEVER_SUBSCRIBE;
                        mMultiTaskStateMonitor.taskSucceeded(GET_PLAN_DEVICE_TASK_KEY);
                    } else {
                        mMultiTaskStateMonitor.taskFailed(GET_PLAN_DEVICE_TASK_KEY);
                    }

                    refreshCloudUiMode();

                    // For an expired plan the header is filled from the subscription's plan data
                    // instead of the storage reply.
                    if (UI_EXPIRED.equals(mPlanStatus)) {
                        refreshExpiredHeadView(mSubscription);
                    }
                }
            });

            mUserStoragePlanRequest.sendRequestAsync();

            mImBuy.setOnClickListener(this);
            mImDetail.setOnClickListener(this);
        }
    }

    /**
     * Shows the logo or the plan container depending on the plan status.
     */
    private void refreshCloudLogo() {
        // A waiting status shows the logo even though getIsCloudEverEnabled is true for it.
        if (getIsCloudEverEnabled() && !mPlanStatus.equals(UI_WAITING_WHEN_PENDING)) {
            mImLogo.setVisibility(View.GONE);
            mRlContainerPlan.setVisibility(View.VISIBLE);
        } else {
            mImLogo.setVisibility(View.VISIBLE);
            mRlContainerPlan.setVisibility(View.GONE);
        }
    }

    /**
     * Collect the account's storage info and display.
     */
    private void refreshHeadStorageInfo(UserStoragePlanRequest.Bean bean) {
        if (bean == null) {
            Log.e(getClass().getName(), "(refreshHeadStorageInfo) --- bean is null");
            return;
        }

        // Usage percent is used * 100 / capacity, e.g. 3 of 10 units gives 30; a capacity of 0
        // shows 0 rather than dividing by zero.
        int capacity = 0;

        if (0 == bean.getCapacity()) {
            capacity = 0;
        } else {
            capacity = (int) (bean.getUsedSpace() * 100 / bean.getCapacity());
        }

        mPgStorage.setProgress(capacity);

        // Usage shown never exceeds capacity: once used reaches capacity, capacity is shown on
        // both sides.
        if (bean.getUsedSpace() < bean.getCapacity()) {
            mTvStorageUsage.setText(Utility.convertCapacity(bean.getUsedSpace()) + "/" + Utility.convertCapacity(bean.getCapacity()));
        } else {
            mTvStorageUsage.setText(Utility.convertCapacity(bean.getCapacity()) + "/" + Utility.convertCapacity(bean.getCapacity()));
        }

        long expiredAtWithLong = bean.getExpiredAtWithLong();
        Calendar now = Calendar.getInstance();
        // diff is the time left in milliseconds; 4 * 24 * 3600 * 1000 = 345,600,000 fits in an
        // int. Under four days, including already expired, the value is red.
        long diff = expiredAtWithLong - now.getTimeInMillis();
        boolean lessThan4DaysToExpire = diff < 4 * 24 * 3600 * 1000;
        mTvValidityValue.setTextColor(lessThan4DaysToExpire ? Utility.getResColor(R.color.common_red_text) :
                Utility.getResColor(R.color.gray_text));

        // Expired shows the expired label; up to one day shows whole hours (90 minutes shows 1);
        // up to four days shows whole days (2.9 days shows 2); beyond that the expiry string from
        // the reply.
        if (diff < 0) {
            mTvValidityValue.setText(R.string.common_time_expired);
        } else if (diff <= 24 * 3600 * 1000) {
            mTvValidityValue.setText(diff / (3600 * 1000) + " " + Utility.getResString(R.string.common_time_hours));
        } else if (diff <= 4 * 24 * 3600 * 1000) {
            mTvValidityValue.setText(diff / (24 * 3600 * 1000) + " " + Utility.getResString(R.string.common_time_day));
        } else {
            mTvValidityValue.setText(bean.getExpiredAt());
        }

        // Cameras shown as devices on the plan over devices allowed.
        mTvCameraAccount.setText(bean.getDevices().size() + "/" + bean.getDeviceQuantity());
    }

    private void refreshExpiredHeadView(Subscription bean) {
        if (bean == null) {
            Log.e(getClass().getName(), "(refreshExpiredHeadView) --- bean is null");
            return;
        }

        // An expired plan shows zero usage over the plan capacity and zero cameras over the plan's
        // allowed count, always in red.
        mPgStorage.setProgress(0);
        mTvStorageUsage.setText("0.0KB/" + Utility.convertCapacity(bean.getPlan().getMetadata().getStorageCapacity()));
        mTvValidityValue.setTextColor(Utility.getResColor(R.color.red));
        mTvValidityValue.setText(R.string.common_time_expired);
        mTvCameraAccount.setText("0" + "/" + bean.getPlan().getMetadata().getDeviceQuantity());
    }

    private void setDrawerVisible(boolean visible) {
        // The drawer becomes INVISIBLE, not GONE, so its layout space stays; the title mask is
        // removed entirely.
        if (visible) {
            mVideoSelectDrawer.setVisibility(View.VISIBLE);
            mDrawerTitleMaskLayout.setVisibility(View.VISIBLE);
        } else {
            mVideoSelectDrawer.setVisibility(View.INVISIBLE);
            mDrawerTitleMaskLayout.setVisibility(View.GONE);
        }
    }

    private void updateRefreshEnable() {
        // Pull-to-refresh is allowed only when not editing, a list has loaded before, the header
        // is fully shown (scroll 0), no full-page loading or failure view is active, the cloud is
        // enabled and the drawer is closed or hidden.
        boolean isCloudEverEnable = getIsCloudEverEnabled();
        boolean hasLoadVideoSuccessBefore = mCloudVideoDetailList != null;
        boolean isScrollToTop = mHideHeaderLayout.getScrollY() == 0;
        boolean isDrawerClosed = mVideoSelectDrawer.getVisibility() != View.VISIBLE ||
                mVideoSelectDrawer.getDrawerMode() == VideoSelectDrawer.DRAWER_MODE_E.CLOSED;
        mSwipeRefreshLayout.setEnabled(!mCloudVideoAdapter.isInEditMode() && hasLoadVideoSuccessBefore
                && isScrollToTop && !mLoadDataView.getIsLoading() && isCloudEverEnable && isDrawerClosed);
    }
    /**
     * Looks up the header card's views; labels get a trailing ":". Nested scrolling on the card
     * stays off until refreshVideoPart finds more than 8 videos.
     */
    private void initHeadView(View view) {
        mHeaderCard = (NestedScrollView) view.findViewById(R.id.header_card);
        mUnusualScrollView = (ScrollView) view.findViewById(R.id.abnormal_state_scroller);

        TextView textView = (TextView) mHeaderCard.findViewById(R.id.tv_camera);
        textView.setText(textView.getText() + ":");
        textView = (TextView) mHeaderCard.findViewById(R.id.tv_storage);
        textView.setText(textView.getText() + ":");
        textView = (TextView) mHeaderCard.findViewById(R.id.tv_validity);
        textView.setText(textView.getText() + ":");
        mTvPlanName = (TextView) mHeaderCard.findViewById(R.id.tv_plan_name);
        mPgStorage = (ProgressBar) mHeaderCard.findViewById(R.id.pg_storage);
        mImLogo = (ImageView) mHeaderCard.findViewById(R.id.im_logo);
        mRlContainerPlan = (RelativeLayout) mHeaderCard.findViewById(R.id.rl_container_plan);
        mTvCameraAccount = (TextView) mHeaderCard.findViewById(R.id.tv_camera_account);
        mTvStorageUsage = (TextView) mHeaderCard.findViewById(R.id.tv_storage_usage);
        mTvValidityValue = (TextView) mHeaderCard.findViewById(R.id.tv_validity_value);
        mImBuy = (ImageView) mHeaderCard.findViewById(R.id.im_buy);
        mImDetail = (ImageView) mHeaderCard.findViewById(R.id.im_detail);
        mHeaderCard.setNestedScrollingEnabled(false);
    }

    private void refreshBottomBtn() {
        // Not logged in shows the login label, logged in shows the open-service label.
        mBtnLoginSignUp.setText(AccountManager.getInstance().isLogin() ? OPEN_CLOUD_SERVICE : LOGIN_SIGN_UP);

        // The button is disabled only when logged in and no local device supports the cloud or can
        // be updated to.
        if (!AccountManager.getInstance().isLogin() || isHasAbilityDevice()) {
            mBtnLoginSignUp.setEnabled(true);
        } else {
            mBtnLoginSignUp.setEnabled(false);
        }
    }

    @Override
    public void onFragmentVisible() {
        // Data is reloaded on every visit, not only on creation.
        super.onFragmentVisible();
        getData();
    }

    private void refreshheadview() {
        // Uses the storage bean cached by AccountManager; if none is cached the header keeps its
        // layout defaults.
        UserStoragePlanRequest.Bean bean = AccountManager.getInstance().getCloudStorageBean();
        if (null != bean) {
            refreshHeadStorageInfo(bean);
        }
        if (mSubscription != null) {
            refreshHeadPlanName(mSubscription);
        }
    }

    private void getData() {
        // A logged-out user gets the start-service view with all cached data cleared.
        if (!AccountManager.getInstance().isLogin()) {
            clearDataOnLogout();
            refreshUi();
        } else {
            // The full-page loading view shows only when there is no cached list; otherwise the
            // cached list is drawn at once and refreshed underneath.
            if (mCloudVideoDetailList == null || mCloudVideoDetailList.size() == 0) {
                setIsLoading(true);
            } else {
                setIsLoading(false);
                Log.d(getClass().getName(), "fortest (getData) --- already got video list last time, then refresh it. No need to setIsLoading");
                refreshUi();
            }

            // The account is refreshed first; the subscription is loaded only after that succeeds.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    loadSubscriptionInfo();
                }

                @Override
                public void onFail() {
                    Log.d(getClass().getName(), "fortest (onFail) --- AccountManager");
                    // The load view is made visible first because showLoadFailed acts only on a
                    // visible view.
                    mLoadDataView.setVisibility(View.VISIBLE);
                    showLoadFailed(new NormalRetryRunnable());
                }
            });
        }
    }

    /**
     * Fetches the subscription and maps it to a plan status: active if the plan says so, waiting
     * for "pending_payment", and expired for any other status. Parse errors and null results go to
     * onReject with -1, which shows the load failure.
     */
    private void loadSubscriptionInfo() {
        if (mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }

        mSubscriptionDelegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String checkString) {
                Log.d(getClass().getName(), "fortest (onConfirm) --- loadSubscriptionInfo");

                // Replies that arrive after the fragment lost its view are ignored, since the
                // handlers below touch views.
                if (isDetached() || getView() == null) {
                    return;
                }

                try {
                    Gson gson = new Gson();
                    mSubscription = gson.fromJson(checkString, Subscription.class);

                    if (mSubscription == null) {
                        onReject(-1, "error");
                        return;
                    }

                    refreshHeadPlanName(mSubscription);
                    String status = mSubscription.getStatus();

                    if (mSubscription.getIsActive()) {
                        mPlanStatus = UI_ACTIVE;
                    } else if ("pending_payment".equals(status)) {
                        mPlanStatus = UI_WAITING_WHEN_PENDING;
                    } else {
                        mPlanStatus = UI_EXPIRED;
                    }
                } catch (Exception e) {
                    onReject(-1, "error");
                    return;
                }

                onGetPlanStatusSucceed();
            }

            @Override
            public void onReject(int error, String error_msg) {
                // Error 53258 is handled as no subscription: the page stops loading and shows the
                // start-service view instead of a failure.
                if (53258 == error) {
                    mPlanStatus = UI_NEVER_SUBSCRIBE;
                    setIsLoading(false);
                    refreshUi();
                    hideVideoIfNeedAfterKnowPlanStatus();
                } else {
                    Log.d(getClass().getName(), "fortest (onReject) --- " + error);
                    showLoadFailed(new NormalRetryRunnable());
                }
            }
        };

        if (mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }

        // A fresh request each time, sent with the token header and no query parameters; its reply
        // goes to mSubscriptionDelegate.
        mGetSubscriptionRequest = new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/shop/subscriptions/cloud_storage";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return mSubscriptionDelegate;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        };

        mGetSubscriptionRequest.sendRequestAsync();
    }

    /**
     * With the cloud enabled, starts the parallel loads and lets the monitor collect them: plan
     * storage, the first video page (first visit only), bound devices and devices with video. When
     * all have reported, onLoadVideoResultOnEnter receives whether every one succeeded. Otherwise
     * the page stops loading and shows the start-service view.
     */
    private void onGetPlanStatusSucceed() {
        if (getIsCloudEverEnabled()) {
            List<Integer> tasksIdToMonitorList = new ArrayList<>();
            loadHeaderStorageInfo(tasksIdToMonitorList);

            if (!mIsVideoEverLoaded) {
                loadVideoOnEnter(tasksIdToMonitorList);
            } else {
                // Later visits keep the cached list, so the loading view ends now rather than
                // after the monitor.
                setIsLoading(false);
            }

            tasksIdToMonitorList.add(GET_BIND_DEVICE_TASK_KEY);
            tasksIdToMonitorList.add(GET_HAS_VIDEO_DEVICE_TASK_KEY);
            queryHasVideoDeviceList();
            mBindDeviceListManager.queryBindDeviceList(mQueryBindDeviceCallback);

            // Show the result once all monitored tasks have finished.
            mMultiTaskStateMonitor.init();
            mMultiTaskStateMonitor.setMonitorMulTasks(tasksIdToMonitorList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                @Override
                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                    onLoadVideoResultOnEnter(isAllSuccess);
                }
            });
        } else {
            setIsLoading(false);
            refreshUi();
        }

        updateRefreshEnable();
        hideVideoIfNeedAfterKnowPlanStatus();
    }

    private void hideVideoIfNeedAfterKnowPlanStatus() {
        // Without a plan the video grid and drawer are hidden whatever the list holds.
        if (!getIsCloudEverEnabled()) {
            mVideoList.setVisibility(View.GONE);
            setDrawerVisible(false);
        }
    }

    private void setIsLoading(boolean isLoading) {
        // Hiding only happens when the view is visible, so setIsLoading(false) on a hidden view
        // just recomputes refresh.
        if (isLoading) {
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoading(R.string.nothing);
        } else if (mLoadDataView.getVisibility() == View.VISIBLE) {
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
        }

        updateRefreshEnable();
    }

    private void updateLoadViewMarTop() {
        int margin;

        // The loading view sits below the visible header: header scroll height minus scroll, e.g.
        // 300 - 100 = 200; a negative result falls back to the header height dimension, and
        // without a plan there is no header so the margin is 0.
        if (getIsCloudEverEnabled()) {
            margin = mHideHeaderLayout.getScrollHeight() - mHideHeaderLayout.getScrollY();

            if (margin < 0) {
                margin = (int) Utility.getResDimention(R.dimen.cloud_head_height);
            }
        } else {
            margin = 0;
        }

        Utility.setMargins(mLoadDataView, 0, margin, 0, 0);
    }

    private void showLoadFailed(final Runnable retryRunnable) {
        // A failure is shown only when the loading view is visible; when cached data is on screen
        // it stays and nothing changes.
        if (mLoadDataView.getVisibility() == View.VISIBLE) {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
            mLoadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(retryRunnable);
                }
            });
            updateRefreshEnable();
        }
    }

    private void refreshUi() {
        refreshVideoPart();
        refreshCloudUiMode();
        refreshBottomBtn();
    }

    /**
     * Loads the first unfiltered page on first entry and registers the video task in the caller's
     * list. When no list was ever loaded, both the grid and the no-file area are hidden so neither
     * shows before the data arrives.
     */
    private void loadVideoOnEnter(List<Integer> tasksIdList) {
        Log.d(getClass().getName(), "fortest (loadVideoOnEnter) --- ");

        if (!getIsCloudEverEnabled()) {
            setIsLoading(false);
            return;
        }

        if (tasksIdList != null) {
            tasksIdList.add(GET_VIDEO_TASK_KEY);
        }

        if (mCloudVideoDetailList == null) {
            mVideoList.setVisibility(View.GONE);
            mNoFileLl.setVisibility(View.GONE);
        }

        queryVideoListNoLimit(PAGE_SIZE);
    }

    /**
     * Replaces the has-video uid list only when the reply parses to a list; entries with an empty
     * uid are skipped. Success and failure both report to the monitor.
     */
    private void queryHasVideoDeviceList() {
        BaseRequest.Delegate callback = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String checkString) {
                try {
                    Type listType = new TypeToken<List<HasVideoDeviceItemBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<HasVideoDeviceItemBean> result = gson.fromJson(checkString, listType);

                    if (result != null) {
                        mHasVideoDeviceList.clear();

                        for (HasVideoDeviceItemBean hasVideoDeviceItemBean : result) {
                            if (TextUtils.isEmpty(hasVideoDeviceItemBean.uid)) {
                                continue;
                            } else {
                                mHasVideoDeviceList.add(hasVideoDeviceItemBean.uid);
                            }
                        }
                    }

                    mMultiTaskStateMonitor.taskSucceeded(GET_HAS_VIDEO_DEVICE_TASK_KEY);
                } catch (Exception e) {
                    onReject(-1, "Exception");
                }
            }

            @Override
            public void onReject(int error, String error_msg) {
                Log.d(getClass().getName(), "fortest (onReject) --- " + error_msg);
                mMultiTaskStateMonitor.taskFailed(GET_HAS_VIDEO_DEVICE_TASK_KEY);
            }
        };

        if (mGetHasVideoDeviceListReq != null) {
            mGetHasVideoDeviceListReq.cancelTask();
        }

        mGetHasVideoDeviceListReq = new GetHasVideoDeviceListReq(callback);
        mGetHasVideoDeviceListReq.sendRequestAsync();
    }

    /**
     * Builds the drawer's device list once every startup task has reported: "All" first when any
     * device has videos, then plan devices that have videos (flag true, in plan order), then
     * devices with videos but not on the plan (flag false). A device appears only if it is also in
     * the bound device list, matched ignoring case. With has-video [A, B] and plan [B, C] the list
     * is All, B, A.
     */
    private void onLoadVideoResultOnEnter(boolean isSuccess) {
        if (isDetached()) {
            return;
        }

        mDrawerDeviceList.clear();

        if (mHasVideoDeviceList != null) {
            List<String> planDeviceUidList = new ArrayList<>();

            if (mUserStoragePlanRequest != null && mUserStoragePlanRequest.getCallbackBean() != null &&
                    mUserStoragePlanRequest.getCallbackBean().getDevices() != null) {
                // Plan devices come from the last storage reply; without one the list stays empty
                // and every device with video lands in the no-plan group.
                planDeviceUidList = mUserStoragePlanRequest.getCallbackBean().getDevices();
            }

            // add "All Devices" tab.
            if (mHasVideoDeviceList.size() > 0) {
                mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(Utility.getResString(R.string.common_view_all_button), false, ""));
            }

            // add devices(which has video, and has plan).
            List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

            for (String planDeviceUid : planDeviceUidList) {
                if (mHasVideoDeviceList == null || !mHasVideoDeviceList.contains(planDeviceUid)) {
                    continue;
                }

                for (UserDeviceListItemInfo deviceDetail : userDeviceList) {
                    if (deviceDetail.uid == null || !deviceDetail.uid.equalsIgnoreCase(planDeviceUid)) {
                        continue;
                    }

                    String deviceName = getDeviceNameByItemInfo(deviceDetail);
                    mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(deviceName, true, planDeviceUid));
                }
            }

            // add devices(which has video, but no plan).
            for (String hasVideoDeviceUid : mHasVideoDeviceList) {
                if (planDeviceUidList.contains(hasVideoDeviceUid)) {
                    continue;
                }

                for (UserDeviceListItemInfo deviceDetail : userDeviceList) {
                    if (deviceDetail.uid == null || !deviceDetail.uid.equalsIgnoreCase(hasVideoDeviceUid)) {
                        continue;
                    }

                    String deviceName = getDeviceNameByItemInfo(deviceDetail);
                    mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(deviceName, false, hasVideoDeviceUid));
                    // Only the first bound device with a matching uid is added for each uid.
                    break;
                }
            }
        }

        // The drawer gets the device list and an empty second list.
        mVideoSelectDrawer.setModel(mDrawerDeviceList, new ArrayList<>());

        if (isSuccess) {
            setIsLoading(false);
            refreshUi();
        } else {
            showLoadFailed(new NormalRetryRunnable());
        }

        // Set even when a task failed, so later visits don't rerun loadVideoOnEnter.
        mIsVideoEverLoaded = true;
    }

    private String getDeviceNameByItemInfo(UserDeviceListItemInfo deviceDetail) {
        String deviceName = "";

        // The title is used when not empty, otherwise the uid; a null item gives "".
        if (deviceDetail == null) {
            Log.e(getClass().getName(), "(getDeviceNameByItemInfo) --- deviceDetail is null");
        } else {
            if (deviceDetail.title != null) {
                deviceName = deviceDetail.title;
            }

            if (TextUtils.isEmpty(deviceName)) {
                deviceName = deviceDetail.uid;
            }
        }

        return deviceName;
    }

    private void clearAndReloadVideo() {
        setIsLoading(true);
        // Cleared in place rather than replaced, so the rename and player pages holding this list
        // see the same object; the grid then redraws empty before the filtered first page is
        // appended.
        mCloudVideoDetailList.clear();
        refreshVideoPart();

        if (mLoadVideoByConditionCallback == null) {
            mLoadVideoByConditionCallback = new LoadVideoByConditionCallback();
        }

        queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, null, PAGE_SIZE, mLoadVideoByConditionCallback);
    }

    /**
     * Redraws the video area from mCloudVideoDetailList. With no videos it shows the no-file area
     * plus either the subscribe button (expired plan) or the bind-camera button (plan with zero
     * devices, bound devices loaded, and a capable local device). Otherwise it rebuilds the
     * display list, naming each video by its bound device's title.
     */
    private void refreshVideoPart() {
        refreshExpiredAndNoFileTip();
        refreshNoSupportedDeviceTip();
        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
        mNoFileBindCameraBtn.setVisibility(View.GONE);
        mNoFileSubscribeBtn.setVisibility(View.GONE);
        mCloudVideoList.clear();

        boolean hasNeverBindCamera = false;

        if (mCloudVideoDetailList == null || mCloudVideoDetailList.size() == 0) {
            mVideoList.setVisibility(View.GONE);
            mNoFileLl.setVisibility(getIsCloudEverEnabled() ? View.VISIBLE : View.GONE);

            // No video and the plan expired, show the subscribe button.
            if (UI_EXPIRED.equals(mPlanStatus)) {
                mNoFileSubscribeBtn.setVisibility(View.VISIBLE);
            } else {
                // The plan has no camera bound to it yet.
                if (mUserStoragePlanRequest != null && mUserStoragePlanRequest.getCallbackBean() != null &&
                        mUserStoragePlanRequest.getCallbackBean().getDevices() != null &&
                        mUserStoragePlanRequest.getCallbackBean().getDevices().size() == 0) {
                    hasNeverBindCamera = true;
                }

                if (mBindDeviceListManager.isHasDeviceData() && isHasAbilityDevice() && hasNeverBindCamera) {
                    mNoFileBindCameraBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mVideoList.setVisibility(View.VISIBLE);
            mNoFileLl.setVisibility(View.GONE);

            for (CloudVideoInfo cloudVideoInfo : mCloudVideoDetailList) {
                String fileName = cloudVideoInfo.getFileNameNotEmpty();
                String deviceName = "";

                if (userDeviceList != null) {
                    for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
                        // There is no break, so the last matching device's title wins; with no
                        // match the name stays empty.
                        if (userDeviceListItemInfo.uid != null && userDeviceListItemInfo.uid.equalsIgnoreCase(cloudVideoInfo.uid)) {
                            deviceName = userDeviceListItemInfo.title;
                        }
                    }
                }

                mCloudVideoList.add(new CloudVideoItemData(fileName, cloudVideoInfo.coverUrl,
                        cloudVideoInfo.size, deviceName, cloudVideoInfo.expiredAt));
            }

            mCloudVideoAdapter.setModel(mCloudVideoList);
            mCloudVideoAdapter.notifyDataSetChanged();
        }

        if (mCloudVideoList.size() == 0) {
            mCurrentDateTv.setVisibility(View.GONE);
        } else {
            mCurrentDateTv.setVisibility(View.VISIBLE);
        }

        boolean mainVideoListScrollable = mCloudVideoDetailList != null && mCloudVideoDetailList.size() > 8; // rough value.
        // The header takes part in nested scrolling only when the list is long enough to scroll.
        mHeaderCard.setNestedScrollingEnabled(mainVideoListScrollable);
        // The edit button and camera card depend on whether the display list is empty, so they are
        // redrawn last.
        refreshEditBtn();
    }

    /**
     * Shows the supported-device tip when there are no videos and no device can support the cloud.
     */
    private void refreshNoSupportedDeviceTip() {
        // The support tip hides when videos exist or the user is logged out; otherwise it shows
        // only when no local device can support the cloud.
        if (mCloudVideoDetailList != null && mCloudVideoDetailList.size() != 0
                || !AccountManager.getInstance().isLogin()) {
            mCheckSupportDeviceTv.setVisibility(View.GONE);
        } else {
            mCheckSupportDeviceTv.setVisibility(!isHasAbilityDevice() ? View.VISIBLE
                    : View.GONE);
        }
    }

    private void refreshExpiredAndNoFileTip() {
        UserStoragePlanRequest.Bean bean = AccountManager.getInstance().getCloudStorageBean();

        // The expiry note shows only for a list that loaded empty (not null) while the cached plan
        // expiry is in the past.
        if (mCloudVideoDetailList != null && mCloudVideoDetailList.size() == 0 && bean != null &&
                bean.getExpiredAtWithLong() < Calendar.getInstance().getTimeInMillis()) {
            mNoFileExpireTv.setVisibility(View.VISIBLE);
        } else {
            mNoFileExpireTv.setVisibility(View.GONE);
        }
    }

    private void refreshCloudUiMode() {
        // Switches between the header card (plan known) and the start-service container (never
        // subscribed); visibility is set only when it differs.
        Log.d(getClass().getName(), "fortest (refreshCloudUiMode) --- getIsCloudEverEnabled() " + getIsCloudEverEnabled() + mPlanStatus);
        if (getIsCloudEverEnabled()) {
            if (mStartServiceContainer.getVisibility() == View.VISIBLE) {
                mStartServiceContainer.setVisibility(View.GONE);
            }

            if (mHeaderCard.getVisibility() != View.VISIBLE) {
                mHeaderCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (mStartServiceContainer.getVisibility() != View.VISIBLE) {
                mStartServiceContainer.setVisibility(View.VISIBLE);
            }

            if (mHeaderCard.getVisibility() == View.VISIBLE) {
                mHeaderCard.setVisibility(View.GONE);
            }

            // The intro image is set once and kept afterwards.
            if (!mCloudIntroImg.isImgResSet()) {
                mCloudIntroImg.setImageResourceAutoFit(R.drawable.cloud_logo_3d);
            }
        }

        // The loading view's offset and the logo depend on the mode just chosen, so they are
        // refreshed after it.
        updateLoadViewMarTop();
        refreshCloudLogo();
        refreshNoSupportedDeviceTip();
    }

    private void setRenameBtnEnabled(boolean isEnabled) {
        // A disabled button gets a light grey label and an unselected icon; enabled gets black and
        // selected.
        if (isEnabled) {
            mRenameBtn.setTextColor(Utility.getResColor(R.color.black));
        } else {
            mRenameBtn.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        }

        mRenameBtn.setEnabled(isEnabled);
        mRenameImg.setSelected(isEnabled);
    }

    private void setDeleteBtnEnabled(boolean isEnabled) {
        if (isEnabled) {
            mDeleteBtn.setTextColor(Utility.getResColor(R.color.black));
        } else {
            mDeleteBtn.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        }

        mDeleteBtn.setEnabled(isEnabled);
        mDeleteImg.setSelected(isEnabled);
    }

    private void refreshLoadMoreViewState(List<CloudVideoInfo> videos) {
        // A page of PAGE_SIZE or more may have a successor, so the footer offers more: 40 shows
        // MORE, 39 or a null list shows NO_MORE.
        if (videos != null && videos.size() >= PAGE_SIZE) {
            mCloudVideoAdapter.setFooterLoadState(CloudVideoAdapter.FOOTER_STATE.MORE);
        } else {
            mCloudVideoAdapter.setFooterLoadState(CloudVideoAdapter.FOOTER_STATE.NO_MORE);
        }
    }

    private void refreshEditBtn() {
        // The right label reads Cancel in edit mode and Edit otherwise, and is hidden with no
        // videos.
        if (mCloudVideoList.size() > 0) {
            mNavBar.showConfirmTv(mCloudVideoAdapter.isInEditMode() ? Utility.getResString(R.string.common_dialog_cancel_button) :
                    Utility.getResString(R.string.common_view_edit_button));
        } else {
            mNavBar.setRightConfirmTvInvisible();
        }

        // Entering edit mode closes an open drawer.
        if (mCloudVideoAdapter.isInEditMode() && !mVideoSelectDrawer.getIsClosed()) {
            mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);
        }

        // The camera card shows only with the cloud enabled and outside edit mode.
        card.setVisibility(getIsCloudEverEnabled() ? mCloudVideoAdapter.isInEditMode() ? View.GONE : View.VISIBLE : View.GONE);
    }

    private boolean getIsCloudEverEnabled() {
        return !UI_NEVER_SUBSCRIBE.equals(mPlanStatus);
    }

    @Override
    public void onClick(View view) {
        if (view == mImBuy) {
            goBuyPage(BUY_PLAN_URL);
        } else if (view == mImDetail) {
            // The detail page needs the subscription, so the click is ignored until one has
            // loaded.
            if (mSubscription == null) {
                Log.e(getClass().getName(), "(onClick) --- mSubscription is null");
                return;
            }

            BasicPlanFragment basicPlanFragment = new BasicPlanFragment();
            basicPlanFragment.setSubscription(mSubscription);
            goToSubFragment(basicPlanFragment);
        }
    }

    /**
     * Carries the day bounds of the current time-slider query; the anonymous subclass in
     * setDrawerListener reads them in onConfirm.
     */
    abstract class BaseQueryTimelineVideoCallback implements BaseRequest.Delegate {
        public Calendar startTime;
        public Calendar endTime;
    }

    private class BindDeviceListCallback implements BindDeviceListManager.QueryCallback {
        @Override
        public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
            // Reports 1 for success and -1 for failure under the bound-device key to the monitor.
            Log.d(getClass().getName(), "fortest (onSuccess) --- BindDeviceListCallback");

            if (mMultiTaskStateMonitor != null) {
                mMultiTaskStateMonitor.updateTaskResult(GET_BIND_DEVICE_TASK_KEY, 1);
            }
        }

        @Override
        public void onFailed(int error, String errorMsg) {
            if (mMultiTaskStateMonitor != null) {
                mMultiTaskStateMonitor.updateTaskResult(GET_BIND_DEVICE_TASK_KEY, -1);
            }
        }
    }

    private class NormalRetryRunnable implements Runnable {
        @Override
        public void run() {
            // Shows the loading view again and restarts the whole sequence from the account
            // refresh.
            setIsLoading(true);
            getData();
        }
    }

    /**
     * Sends one video-list query. When req is null a fresh request is built for this call only and
     * the caller's field is not updated. Times go through Utility.getUTC, and null times and start
     * id are passed as null. The request object is cancelled before new parameters are set and it
     * is sent again.
     */
    private void queryVideoList(QueryUserVideoListRequest req, String uid, Calendar startTime, Calendar endTime, Long startId, int size, BaseRequest.Delegate callback) {
        if (req == null) {
            req = new QueryUserVideoListRequest();
        }

        Long startTimeMills = null;
        Long endTimeMills = null;

        if (startTime != null) {
            startTimeMills = Utility.getUTC(startTime);
        }

        if (endTime != null) {
            endTimeMills = Utility.getUTC(endTime);
        }

        req.cancelTask();
        req.setParams(callback, startTimeMills, endTimeMills, startId, size, uid);
        req.sendRequestAsync();
    }

    /**
     * Loads the first unfiltered page for the startup monitor. The static list is created if null
     * and cleared, so this reply replaces any cached videos; the drawer shows as soon as there is
     * at least one. The callback is built once and reused.
     */
    private void queryVideoListNoLimit(int size) {
        if (mGetVideoNoLimitCallback == null) {
            mGetVideoNoLimitCallback = new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String checkString) {
                    Log.d(getClass().getName(), "fortest (onConfirm) --- queryVideoList");

                    try {
                        if (mCloudVideoDetailList == null) {
                            mCloudVideoDetailList = new ArrayList<>();
                        }

                        mCloudVideoDetailList.clear();
                        Gson gson = new Gson();
                        VideoListInfo userBean = gson.fromJson(checkString, VideoListInfo.class);

                        if (userBean.videos != null) {
                            for (CloudVideoInfo videoInfo : userBean.videos) {
                                videoInfo.coverUrl = videoInfo.coverUrl + "small.jpg";
                                mCloudVideoDetailList.add(videoInfo);
                            }
                        }

                        if (mCloudVideoDetailList.size() > 0) {
                            setDrawerVisible(true);
                        }

                        refreshLoadMoreViewState(userBean.videos);
                    } catch (Exception e) {
                        // A parse error reports the video task as failed, so the monitor's
                        // all-success flag becomes false.
                        onReject(-1, "data error");
                        return;
                    }

                    mMultiTaskStateMonitor.taskSucceeded(GET_VIDEO_TASK_KEY);
                }

                @Override
                public void onReject(int error, String error_msg) {
                    mMultiTaskStateMonitor.taskFailed(GET_VIDEO_TASK_KEY);
                }
            };
        }

        if (mQueryUserVideoListRequest == null) {
            mQueryUserVideoListRequest = new QueryUserVideoListRequest();
        }

        queryVideoList(mQueryUserVideoListRequest, null, null, null, null, size, mGetVideoNoLimitCallback);
    }

    /**
     * With the cloud enabled, opens the add-device dialog. Otherwise: a verified email goes to the
     * buy page, a logged-in unverified user to email verification, and a logged-out user to the
     * login screen, whose return triggers refreshBottomBtn.
     */
    private void onStartServiceClick() {
        if (getIsCloudEverEnabled()) {
            new AddCloudDeviceDialog(getContext()).show();
        } else {
            if (AccountManager.getInstance().isEmailVerified()) {
                goBuyPage(BUY_PLAN_URL);
            } else {
                if (AccountManager.getInstance().isLogin()) {
                    verifyEmail();
                } else {
                    startActivityForResult(new Intent(getContext(), LoginAccountActivity.class), 0);
                }
            }
        }
    }

    private void goBuyPage(String link) {
        // The shop page gets the URL, title and mode under its own bundle keys.
        CloudShopFragment shopFragment = new CloudShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SHOP_URL_KEY", link);
        bundle.putString("SHOP_TITLE_KEY", Utility.getResString(R.string.cloud_settings_plan_buy_plan));
        bundle.putInt("SHOP_MODE_KEY", 1);
        shopFragment.setArguments(bundle);
        goToSubFragment(shopFragment);
    }

    // Checks whether any device supports the cloud or can be updated to support it.
    public static boolean isHasAbilityDevice() {
        // True as soon as one local device supports the cloud or can be updated to support it;
        // false for an empty list.
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.getIsCanUpdateToSupportCloud() || device.getIsSupportCloud()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshBottomBtn();
    }

    private void verifyEmail() {
        VerifyFragment verifyFragment = new VerifyFragment();
        goToSubFragment(verifyFragment);
    }

    @Override
    public void onDestroy() {
        if (mQueryUserVideoListRequest != null) {
            mQueryUserVideoListRequest.cancelTask();
        }

        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
        }

        if (mGetHasVideoDeviceListReq != null) {
            mGetHasVideoDeviceListReq.cancelTask();
        }

        if (mGetDownloadUrlRequest != null) {
            mGetDownloadUrlRequest.cancelTask();
        }

        // The static plan status is reset only when no videos are cached, so a later instance with
        // a cached list keeps the known status.
        if (mCloudVideoDetailList == null || mCloudVideoDetailList.size() == 0) {
            mSubscription = null;
            mPlanStatus = UI_NEVER_SUBSCRIBE;
        }

        if (mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }

        if (mUserStoragePlanRequest != null) {
            mUserStoragePlanRequest.cancelTask();
        }

        if (mDeleteUserVideoRequestList != null) {
            for (DeleteUserVideoRequest deleteUserVideoRequest : mDeleteUserVideoRequestList) {
                deleteUserVideoRequest.cancelTask();
            }
        }

        if (mDailyVideoNumRequest != null) {
            mDailyVideoNumRequest.cancelTask();
        }

        if (mQueryDateSliderVideoListRequest != null) {
            mQueryDateSliderVideoListRequest.cancelTask();
        }

        // Unregisters the logout callback added in setListeners.
        UIHandler.getInstance().removeCallbackToAll(mLogoutDelete);

        super.onDestroy();
    }

    /**
     * Shared by all batch requests of one delete. Each reply's items are appended to
     * filedDeleteResult; items with code 0 remove the matching video from the static list by id,
     * others mark a failure. When the number of results equals the ids sent, success or failure is
     * reported once: for 250 ids, replies of 100, 100 and 50 items reach 250 after the third.
     */
    private class DeleteVideoCallback implements BaseRequest.Delegate {
        List<Long> filesToDelete = new ArrayList<>();
        List<DeleteVideoResultBean.DeleteVideoResultItem> filedDeleteResult = new ArrayList<>();
        boolean isAnyFailed;

        @Override
        public void onConfirm(String checkString) {
            Log.d(getClass().getName(), "fortest (onConfirm) --- s = " + checkString);

            try {
                Gson gson = new Gson();
                DeleteVideoResultBean bean = gson.fromJson(checkString, DeleteVideoResultBean.class);

                // A reply with no items ends the delete as failed at once, even if other batches
                // are still pending.
                if (bean == null || bean.videos == null || bean.videos.size() == 0) {
                    onFailed();
                    return;
                }

                List<DeleteVideoResultBean.DeleteVideoResultItem> videosResultList = bean.videos;

                for (DeleteVideoResultBean.DeleteVideoResultItem resultItem : videosResultList) {
                    filedDeleteResult.add(resultItem);
                    if (resultItem.code == 0) {
                        Iterator<CloudVideoInfo> iterator = mCloudVideoDetailList.iterator();

                        while (iterator.hasNext()) {
                            CloudVideoInfo next = iterator.next();

                            if (next.id.longValue() == resultItem.id) { // mCloudVideoDetailList is one-to-one correspondence to mCloudVideoList.
                                iterator.remove();
                                break;
                            }
                        }
                    } else {
                        isAnyFailed = true;
                    }
                }

                if (filedDeleteResult.size() == filesToDelete.size()) { // Finish reporting.
                    if (isAnyFailed) {
                        onFailed();
                    } else {
                        onSuccess();
                    }
                }
            } catch (Exception e) {
                onReject(-1, "Data error");
            }
        }

        @Override
        public void onReject(int error, String error_msg) {
            Log.d(getClass().getName(), "fortest (onReject) --- code = " + error + ";  msg = " + error_msg);
            onFailed();
        }

        private void onSuccess() {
            Utility.showToast(R.string.sidebar_cloud_video_page_delete_succeed);
            // Success lets the progress dialog stay its minimum time; failure dismisses it
            // immediately. Both leave edit mode and redraw the list without the removed videos.
            getProgressBar().hideAfterMinimumTime();
            mCloudVideoAdapter.setIsInEditMode(false);
            refreshVideoPart();
        }

        private void onFailed() {
            Utility.showToast(R.string.sidebar_cloud_video_page_delete_failed);
            getProgressBar().dismiss();
            mCloudVideoAdapter.setIsInEditMode(false);
            refreshVideoPart();
        }

        /**
         * Called before the batches are sent; resets the count and failure flag so results from a
         * previous delete don't count.
         */
        public void init(List<Long> fileIdList) {
            filesToDelete = fileIdList;
            filedDeleteResult.clear();
            isAnyFailed = false;
        }
    }

    private class DailyVideoNumCallback implements BaseRequest.Delegate {
        @Override
        public void onConfirm(String checkString) {
            Log.d(getClass().getName(), "fortest (onConfirm) --- s = " + checkString);

            // Replies that arrive after the user left time selection are ignored.
            if (!mVideoSelectDrawer.getIsSelectingTime()) {
                return;
            }

            // Counts are keyed by each item's index and kept in reply order by the LinkedHashMap.
            Map<Integer, Integer> hasVideoDates = new LinkedHashMap<>();

            try {
                Gson gson = new Gson();
                DailyVideoNumBean mGson = gson.fromJson(checkString, DailyVideoNumBean.class);

                if (mGson.videos != null) {
                    for (DailyVideoNumBean.DailyVideoNumItem item : mGson.videos) {
                        hasVideoDates.put(item.index, item.total);
                    }
                }

                mVideoSelectDrawer.refreshYearDailyVideoNum(hasVideoDates);
            } catch (Exception e) {
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int error, String error_msg) {
            // A failure shows the failed state only when the drawer has no counts; counts already
            // shown stay.
            if (!mVideoSelectDrawer.getIsHasVideoData()) {
                mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GET_DATES_FAILED_TYPE);
            }
        }
    }

    /**
     * Pull-to-refresh reply: replaces the list contents with the first page, stops the spinner,
     * and toasts success or no data.
     */
    private class RefreshVideoListCallback implements BaseRequest.Delegate {

        @Override
        public void onConfirm(String checkString) {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + checkString);

            try {
                Gson gson = new Gson();
                VideoListInfo videoListInfo = gson.fromJson(checkString, VideoListInfo.class);
                mCloudVideoDetailList.clear();

                if (videoListInfo.videos != null) {
                    for (CloudVideoInfo videoInfo : videoListInfo.videos) {
                        videoInfo.coverUrl = videoInfo.coverUrl + "small.jpg";
                        mCloudVideoDetailList.add(videoInfo);
                    }
                }

                mSwipeRefreshLayout.setRefreshing(false);
                refreshVideoPart();

                if (mCloudVideoDetailList.size() > 0) {
                    Utility.showToast(R.string.common_refresh_refresh_success);
                } else {
                    Utility.showToast(R.string.common_refresh_no_more_data);
                }

                refreshLoadMoreViewState(videoListInfo.videos);
            } catch (Exception e) {
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int error, String error_msg) {
            mSwipeRefreshLayout.setRefreshing(false);
            Utility.showToast(R.string.common_refresh_refresh_failed);
        }
    }

    /**
     * Reply to a filter change: appends to the list that clearAndReloadVideo emptied, then ends
     * loading. A failure offers a retry that clears and reloads again.
     */
    private class LoadVideoByConditionCallback implements BaseRequest.Delegate {

        @Override
        public void onConfirm(String checkString) {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + checkString);

            try {
                Gson gson = new Gson();
                VideoListInfo userBean = gson.fromJson(checkString, VideoListInfo.class);

                if (userBean.videos != null) {
                    for (CloudVideoInfo videoInfo : userBean.videos) {
                        videoInfo.coverUrl = videoInfo.coverUrl + "small.jpg";
                        mCloudVideoDetailList.add(videoInfo);
                    }
                }

                refreshLoadMoreViewState(userBean.videos);
                setIsLoading(false);
                refreshVideoPart();
            } catch (Exception e) {
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int error, String error_msg) {
            showLoadFailed(new Runnable() {
                @Override
                public void run() {
                    clearAndReloadVideo();
                }
            });

            Log.d(getClass().getName(), "fortest (onReject) ---checkString msg = " + error_msg);
        }
    }

    /**
     * Load-more reply: appends the next page after the videos already shown. A failure tells the
     * adapter to stop its loading footer.
     */
    private class LoadMoreVideoCallback implements BaseRequest.Delegate {

        @Override
        public void onConfirm(String checkString) {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + checkString);

            try {
                Gson gson = new Gson();
                VideoListInfo videoListInfo = gson.fromJson(checkString, VideoListInfo.class);

                if (videoListInfo.videos != null) {
                    for (CloudVideoInfo videoInfo : videoListInfo.videos) {
                        videoInfo.coverUrl = videoInfo.coverUrl + "small.jpg";
                        mCloudVideoDetailList.add(videoInfo);
                    }
                }

                refreshLoadMoreViewState(videoListInfo.videos);
                Utility.showToast(R.string.common_refresh_free_load_succeed);
                refreshVideoPart();
            } catch (Exception e) {
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int error, String error_msg) {
            mCloudVideoAdapter.stopLoading(false);
            Utility.showToast(R.string.common_refresh_refresh_failed);
        }
    }

    /**
     * Handles the download URL reply, picks a file name that doesn't overwrite an existing file,
     * and starts the download. Any failure shows the dialog's failed state.
     */
    private class GetUrlCallback implements BaseRequest.Delegate {

        public GetUrlCallback() {
        }

        @Override
        public void onConfirm(String data) {
            try {
                Gson gson = new Gson();
                DownloadUrlBean downloadUrlBean = gson.fromJson(data, DownloadUrlBean.class);

                if (downloadUrlBean == null || TextUtils.isEmpty(downloadUrlBean.url)) {
                    onGetUrlFailed();
                    return;
                }

                if (mDownloadListener == null) {
                    mDownloadListener = new MyDownloadListener();
                }

                // The URL is stored before the file name is built, because getDownloadFileName
                // takes the extension from it.
                mDownloadUrl = downloadUrlBean.url;
                showDownloadDialog(1, getDownloadFileName(mDownloadVideoInfo));
                String rootFilePath = GlobalApplication.getInstance().getCloudVideoDownload();
                String fileName = getDownloadFileName(mDownloadVideoInfo);
                String adjustName = fileName;
                File saveFile = new File(rootFilePath, adjustName);
                int suffixNum = 0;

                // Adds a counter until the name is free: if "cam_clip.mp4" exists, tries
                // "cam_clip_1.mp4", then "cam_clip_2.mp4". A name without exactly one dot gets the
                // counter at the end, e.g. "a.b.mp4" becomes "a.b.mp4_1".
                while (saveFile.exists()) {
                    suffixNum ++;
                    /** avoid to replace files of same name. */
                    try {
                        String[] splitFileName = fileName.split("\\.");

                        if (splitFileName.length == 2) {
                            adjustName = splitFileName[0] + "_" + suffixNum + "." + splitFileName[1];
                        } else {
                            adjustName = fileName + "_" + suffixNum;
                        }
                    } catch (Exception e) {
                        adjustName = fileName + "_" + suffixNum;
                    }

                    saveFile = new File(rootFilePath, adjustName);
                }

                getDownloadUtil().download(downloadUrlBean.url, rootFilePath, adjustName, mDownloadListener);
            } catch (Exception e) {
                onGetUrlFailed();
            }
        }

        @Override
        public void onReject(final int error, String error_msg) {
            onGetUrlFailed();
        }

        private void onGetUrlFailed() {
            // The failed state is posted to the UI thread because this can run from the request's
            // reply path.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadDialog(2, getDownloadFileName(mDownloadVideoInfo));
                }
            });
        }
    }

    private class MyDownloadListener implements DownloadFileTask.OnDownloadListener {
        @Override
        public void onDownloadSuccess(String filename) {
            // On success the dialog shows the save folder with its label in bold, and the media
            // store is told about the new file.
            String boldStr = Utility.getResString(R.string.remote_playback_download_dialog_downloaded_save_path_android);
            String wholeStr = boldStr + " " + AppClient.getShowingPath() + "CloudVideo/";
            SpannableStringBuilder spannable = new SpannableStringBuilder(wholeStr);
            Utility.boldPartOfTextView(spannable, wholeStr, boldStr);
            showDownloadDialog(3, spannable);
            Utility.notifyFileSysUpdate(getContext(), filename);
        }

        @Override
        public void onDownloading(final int progress) {
            // Progress updates only reach a dialog that is showing.
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.setProgress(progress);
            }
        }

        @Override
        public void onDownloadFailed(String rootPath) {
            // A failed download deletes the partial file at the given path before showing the
            // failed state.
            if (!TextUtils.isEmpty(rootPath)) {
                File file = new File(rootPath);

                if (file.exists()) {
                    file.delete();
                }
            }

            showDownloadDialog(2, getDownloadFileName(mDownloadVideoInfo));
        }
    }

    private class ItemClickPlayListenerImpl implements CloudVideoAdapter.OnItemClickPlayListener {
        @Override
        public void onItemClickPlay(View view, int position) {
            if (mCloudVideoDetailList == null) {
                Log.e(getClass().getName(), "(onItemClickPlay) --- mCloudVideoDetailList is null");
                return;
            }

            // Positions outside the list, videos without a cover URL and videos without an id are
            // ignored.
            if (position < 0 || position >= mCloudVideoDetailList.size()) {
                return;
            }

            CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(position);

            if (TextUtils.isEmpty(cloudVideoInfo.coverUrl)) {
                return;
            }

            // check id
            Long id = cloudVideoInfo.id;

            if (id == null) {
                Log.e(getClass().getName(), "(onItemClickPlay) --- id is null");
                return;
            }

            CloudVideoFragment fragment = new CloudVideoFragment();
            Bundle fragmentBundle = new Bundle();
            // The player gets the id as a string and the live static list, so it can move through
            // the same videos.
            fragmentBundle.putString("VIDEO_ID_KEY", id + "");
            fragment.setArguments(fragmentBundle);
            fragment.setCloudVideoListFetcher(new CloudVideoFragment.CloudVideoListFetcher() {
                @Override
                public List<CloudVideoInfo> getCloudVideoInfoList() {
                    return mCloudVideoDetailList;
                }
            });
            goToSubFragment(fragment);
        }
    }

    private class MyDownloadClickListener implements CloudVideoAdapter.OnDownloadClickListener {
        @Override
        public void onDownloadClick(int position) {
            if (mCloudVideoDetailList == null) {
                Log.e(getClass().getName(), "(onDownloadClick) --- mCloudVideoDetailList is null");
                return;
            }

            if (position < 0 || position >= mCloudVideoDetailList.size()) {
                return;
            }

            CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(position);
            // The chosen video is kept in a field because the URL reply and the retry both read it
            // later.
            mDownloadVideoInfo = cloudVideoInfo;
            startDownloading();
        }
    }

    private void startDownloading() {
        // Asks for storage permission with request code 2; without it a toast explains and nothing
        // is downloaded.
        boolean havePermission = PermissionUtils.requestPermission(getActivity(), 2, null);

        if (!havePermission) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                }
            });

            return;
        }

        if (mDownloadVideoInfo == null) {
            Log.e(getClass().getName(), "(startDownloading) --- mDownloadVideoInfo is null");
            return;
        }

        // The dialog opens in state 1 while the URL is fetched.
        showDownloadDialog(1, getDownloadFileName(mDownloadVideoInfo));
        long fileId = mDownloadVideoInfo.id;

        // The URL request is built once and later just given the new file id before each send.
        if (mGetDownloadUrlRequest == null) {
            mGetDownloadUrlRequest = new GetDownloadUrlRequest(fileId + "", mGetUrlCallback, true);
        } else {
            mGetDownloadUrlRequest.setFileId(fileId + "");
        }

        mGetDownloadUrlRequest.sendRequestAsync();
    }

    private DownloadFileTask getDownloadUtil() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadFileTask();
        }

        return mDownloadUtil;
    }

    private void showDownloadDialog(int state, CharSequence message) {
        // Created once; state 1 is in progress, 2 failed and 3 done, and its retry runs
        // startDownloading again for mDownloadVideoInfo.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog(getContext());
            mDownloadDialog.setOnRetryListener(new DownloadDialog.OnRetryListener() {
                @Override
                public void onRetry() {
                    startDownloading();
                }
            });
        }

        mDownloadDialog.show(state, message);
    }

    /**
     * Builds "device_file.ext". The device name prefers the local device's name, then the bound
     * device's title, then the uid. The file part is the formatted title, or the local creation
     * time as MMDDYYYY_HHMMSS, e.g. month 1, day 5, 09:07:03 of year Y gives "0105Y_090703". A
     * null video gives "".
     */
    private String getDownloadFileName(CloudVideoInfo downloadVideoInfo) {
        if (downloadVideoInfo == null) {
            Log.e(getClass().getName(), "(getDownloadFileName) ---downloadVideoInfo is null");
            return "";
        }

        String deviceName = "";
        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

        if (userDeviceList != null) {
            for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
                if (userDeviceListItemInfo.uid != null && userDeviceListItemInfo.uid.equalsIgnoreCase(downloadVideoInfo.uid)) {
                    deviceName = userDeviceListItemInfo.title;
                }
            }
        }

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = downloadVideoInfo.uid;
        }

        // Prefer the name of the local device if there is one.
        Device device = GlobalAppManager.getInstance().getDeviceByUID(downloadVideoInfo.uid);

        if (device != null) {
            deviceName = device.getDeviceName();
        }


        String fileName;
        if (!TextUtils.isEmpty(downloadVideoInfo.title)) {
            fileName = Utility.formatFileName(downloadVideoInfo.title);
        } else {
            DecimalFormat df = new DecimalFormat("00");
            Calendar cal = Utility.getLocalTime(downloadVideoInfo.createdAt);
            fileName = df.format(cal.get(Calendar.MONTH) + 1) + df.format(cal.get(Calendar.DAY_OF_MONTH))
                    + cal.get(Calendar.YEAR) + "_" + df.format(cal.get(Calendar.HOUR_OF_DAY))
                    + df.format(cal.get(Calendar.MINUTE)) +
                    df.format(cal.get(Calendar.SECOND));
        }

        // The extension comes from the last download URL; when it is empty no dot is added.
        String suffix = Utility.parseSuffix(mDownloadUrl);

        if (!TextUtils.isEmpty(suffix)) {
            suffix = ".".concat(suffix);
        }

        return deviceName + "_" + fileName + suffix;
    }

    /**
     * The actions on the selection (rename, delete) show while videos can be selected.
     */
    private class SelectModeChangeListenerImpl implements CloudVideoAdapter.OnSelectModeChangeListener {
        @Override
        public void onSelectModeChange(boolean isInSelectMode) {
            // The rename and delete bar shows exactly while the adapter is in select mode.
            mEditFileLl.setVisibility(isInSelectMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rename takes exactly one video and delete any number; the title counts the selection, and
     * the left button clears it once everything is selected.
     */
    private class SelectedItemChangeListenerImpl implements CloudVideoAdapter.OnSelectedItemChangeListener {
        @Override
        public void onSelectedItemChange(List<Integer> selectedList, boolean isAllSelected) {
            // Rename enables for exactly one selected video, delete for one or more.
            setRenameBtnEnabled(selectedList.size() == 1);
            setDeleteBtnEnabled(selectedList.size() > 0);
            refreshSelectionCountTv();
            mNavBar.getLeftTv().setText(isAllSelected ? R.string.cloudui_deselect_all
                    : R.string.player_views_channel_selection_page_select_all);
        }
    }
}
