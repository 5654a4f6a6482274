/*
 * Player title bar. It inflates its layout into itself, adds a status-bar spacer when immersive
 * mode needs one, and exposes a left fold button and a right channel-select button through its own
 * two-method click interface. updateNavigatorTitle reads the current channel and its device from
 * the providers passed to setDatasProvider, so those providers must be set first. Two private
 * helpers turn numeric preview and playback state codes into status text.
 */
package com.android.bc.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

public class BCPlayerNavigatorBar extends LinearLayout {

    private static final String TAG = "BCPlayerNavigatorBar";

    /**
     * Always this bar itself, so setVisible shows or hides the whole bar, spacer included.
     */
    private View mContentView = null;
    private IPlayerChannelProvider mChannelProvider = null;
    private IPlayerStateProvider mPlayerStateProvider = null;

    private ImageView mLeftButton = null;
    private Button mRightButton = null;
    private TextView mTitleTextView = null;
    private TextView mSubTitleTextView = null;

    public BCPlayerNavigatorBar(Context context) {
        super(context);
        init();
    }

    public BCPlayerNavigatorBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BCPlayerNavigatorBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run before updateNavigatorTitle, which dereferences both providers without a null
     * check.
     */
    public void setDatasProvider(IPlayerChannelProvider channelProvider, IPlayerStateProvider stateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = stateProvider;
    }

    private void init() {

        // Inflating with this bar as root attaches the layout's children to the bar, so the
        // lookups below search this view.
        View.inflate(getContext() , R.layout.player_nav_merge , this);

        mContentView = this;

        addStatusHolder();

        mLeftButton = (ImageView)mContentView.findViewById(R.id.fold_button);
        mRightButton = (Button)mContentView.findViewById(R.id.channel_sel_button);
        mTitleTextView = (TextView)mContentView.findViewById(R.id.player_channel_name);
        mSubTitleTextView = (TextView)mContentView.findViewById(R.id.player_channel_state);
    }

    private void addStatusHolder() {
        // When the helper reports that a holder is needed, a 1 px wide view as tall as the status
        // bar is inserted at index 0. This pushes the bar's content below the status bar.
        if(ImmersiveEffectUtil.navigationAddHolder()) {
            FrameLayout statusHolder = new FrameLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,
                    ImmersiveEffectUtil.getStatusBarHeight(getContext()));
            addView(statusHolder, 0, params);
        }
    }

    public void setVisible(boolean isVisible) {
        mContentView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Overloads View.setOnClickListener with the nested listener type, which shadows
     * View.OnClickListener inside this class, hence the qualified name below. The left button
     * calls leftButtonClicked and the right button calls rightButtonClicked. listener is used
     * unchecked at click time.
     */
    public void setOnClickListener(final OnClickListener listener) {
        mLeftButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.leftButtonClicked(view);
            }
        });

        mRightButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.rightButtonClicked(view);
            }
        });
    }

    public void hideChannelSelectButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mRightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when the state provider returns no context. With no current channel, or a
     * channel with no device, the title shows the no-channel text and the subtitle is hidden.
     * Otherwise the subtitle is shown and the title depends on the device kind.
     */
    public void updateNavigatorTitle() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context != null) {
            Channel channel = mChannelProvider.getCurrentChannel();

            if (channel == null) {
                mTitleTextView.setText(R.string.live_player_cell_no_channel);
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                Device device = channel.getDevice();
                if (device == null) {
                    mTitleTextView.setText(R.string.live_player_cell_no_channel);
                    mSubTitleTextView.setVisibility(View.GONE);
                } else {
                    String channelName;
                    // IPC devices show the device name. Base stations show the channel then the
                    // device name, so channel Front on device Hub gives Front(Hub). Any other
                    // device shows the channel name.
                    if (device.getIsIPCDevice()) {
                        channelName = device.getDeviceName();
                    } else if (device.getIsBaseStationDevice()) {
                        String resCommonString = "%s(%s)";
                        channelName = String.format(resCommonString, channel.getName(), device.getName());
                    } else {
                        channelName = channel.getName();
                    }
                    mTitleTextView.setText(channelName);
                    mSubTitleTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // maps a live preview channel state code to its status text
    private String getPreviewStatusString(int status) {
        // Codes -2 through -10 each map to one string, with -3 giving the started text. Any other
        // code, such as -1 or 0, returns the empty string.
        String statusString = "";

        switch (status) {
            case -10:
                statusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                break;

            case -9:
                statusString = Utility.getResString(R.string.live_player_cell_camera_lost);
                break;

            case -8:
                statusString = Utility.getResString(R.string.live_player_cell_loading_stream);
                break;

            case -7:
                statusString = Utility.getResString(R.string.live_player_cell_closed);
                break;

            case -6:
                statusString = Utility.getResString(R.string.live_player_cell_time_out);
                break;

            case -5:
                statusString = Utility.getResString(R.string.live_player_cell_reconnecting);
                break;

            case -4:
                statusString = Utility.getResString(R.string.live_player_cell_open_failed);
                break;

            case -3:
                statusString = Utility.getResString(R.string.live_player_cell_start_live_success);
                break;

            case -2:
                statusString = Utility.getResString(R.string.live_player_cell_opening);
                break;

            default:
                break;
        }

        return statusString;
    }

    // maps a remote playback state code to its status text
    private String getPlaybackStatusString(int status) {
        String statusString = "";
        // Codes 2, 3, 4, 5 and 7 map to the opening, closed, time-out, open-failed and loading
        // texts. Every other code, including 6, falls to the started-playback text rather than an
        // empty string.
        switch (status) {
            case 2:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_opening);
                break;

            case 3:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_closed);
                break;

            case 4:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_time_out);
                break;

            case 5:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                break;

            case 7:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                break;

            default:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_start_playback_success);
                break;
        }
        return statusString;
    }

    /**
     * Separate from View.OnClickListener so that one listener handles both buttons, told apart by
     * method.
     */
    public interface OnClickListener {
        public void leftButtonClicked(View view);
        public void rightButtonClicked(View view);
    }
}
