/*
 * A custom FrameLayout that shows a help panel for building a mode: three step labels, a confirm
 * button, and three tip bubbles that point at images in the inflated layout. The bubble positions
 * can only be computed once the anchor images have positions on screen, so initView posts a
 * delayed runnable to do it. That runnable measures each bubble, centers it horizontally on its
 * anchor, and sets its top margin relative to the container's window y. The on and off bubbles sit
 * above their anchors, while the select-device bubble sits below its anchor. Button clicks go to
 * the delegate, which the first constructor or setDelegate supplies; the XML constructors leave it
 * null, so clicks do nothing until it is set.
 */
package com.android.bc.mode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BubbleLayout;
import com.android.bc.util.Utility;

public class ModeTipsLayout extends FrameLayout {

    /**
     * Anchor images whose on-screen positions place the on, off and select-device bubbles.
     */
    private ImageView onImageView;
    private ImageView offImageView;
    private ImageView selectDeviceImageView;

    private LinearLayout gotItButton;

    private FrameLayout containFrameLayout;

    private TextView stepOneTv;
    private TextView stepTwoTv;
    private TextView stepThreeTv;

    /**
     * Layout params for each bubble, kept as fields so the delayed runnable can fill in their
     * margins.
     */
    private FrameLayout.LayoutParams onLayoutParams;
    private FrameLayout.LayoutParams offLayoutParams;
    private FrameLayout.LayoutParams selectDeviceLayoutParams;

    private ModeSelectTipsView onBubbleView;
    private ModeSelectTipsView offBubbleView;
    private ModeSelectTipsView selectDeviceBubbleView;

    // the bubble locations are only computed once
    private boolean isFirstTimeInitView = true;

    /**
     * Receives the button click; it may be null, and the click listener checks for that.
     */
    private ModeTipLayoutDelegate mDelegate;

    /**
     * Callback raised when the confirm button in the panel is tapped.
     */
    interface ModeTipLayoutDelegate{
        void onButtonClick();
    }

    public ModeTipsLayout(@NonNull Context context, ModeTipLayoutDelegate delegate) {
        super(context);
        mDelegate = delegate;
        // With attachToRoot true, inflate adds the layout under this view and returns this view,
        // so initView searches this layout's own children.
        View v = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView(v);
    }

    /**
     * Used when the view is built from XML; no delegate is set here, so setDelegate must be called
     * before clicks have any effect.
     */
    public ModeTipsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView(v);
    }

    public ModeTipsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(context).inflate(R.layout.mode_descripetion_layout, this, true);
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView(v);
    }

    /**
     * Looks up the child views, adds the three bubbles to the container, sets the step texts and
     * click handling, then schedules positioning.
     */
    private void initView(View rootView){
        onImageView = rootView.findViewById(R.id.edit_mode_action1);
        offImageView = rootView.findViewById(R.id.edit_mode_action4);
        selectDeviceImageView = rootView.findViewById(R.id.mode_describe_select_device_image_view);

        gotItButton = rootView.findViewById(R.id.mode_description_button);

        containFrameLayout = rootView.findViewById(R.id.mode_description_frame_layout);

        stepOneTv = rootView.findViewById(R.id.step1_text_view);
        stepTwoTv = rootView.findViewById(R.id.step2_text_view);
        stepThreeTv = rootView.findViewById(R.id.step3_text_view);

        onBubbleView = new ModeSelectTipsView(getContext());
        offBubbleView = new ModeSelectTipsView(getContext());
        selectDeviceBubbleView = new ModeSelectTipsView(getContext());

        // -2 is LayoutParams.WRAP_CONTENT, so each bubble takes its own size and is placed only by
        // its margins.
        onLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        offLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        selectDeviceLayoutParams = new FrameLayout.LayoutParams(-2, -2);

        // The bubbles are added with no text or position; the runnable gives them both later.
        // FrameLayout draws later children on top, so the select-device bubble draws above the
        // other two.
        containFrameLayout.addView(onBubbleView);
        containFrameLayout.addView(offBubbleView);
        containFrameLayout.addView(selectDeviceBubbleView);
        // Each step label reads as the localized step prefix, a colon, and the localized
        // description.
        String stepOne = Utility.getResString(R.string.common_view_first_step) + ": " + Utility.getResString(R.string.device_scene_page_select_icon);
        String stepTwo = Utility.getResString(R.string.common_view_second_step) + ": " + Utility.getResString(R.string.device_scene_page_scene_name_placeholder);
        String stepThree = Utility.getResString(R.string.common_view_third_step) + ": " + Utility.getResString(R.string.device_scene_page_action);
        stepOneTv.setText(stepOne);
        stepTwoTv.setText(stepTwo);
        stepThreeTv.setText(stepThree);

        gotItButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null){
                    mDelegate.onButtonClick();
                }
            }
        });

        // position the tip bubbles after a 300 ms delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The positions read below depend on the anchors already being laid out; before
                // layout, their locations and widths read as zero.
                if (isFirstTimeInitView){
                    int[] containLoc = new int[2];
                    // Only the container's y is used; it turns the anchors' absolute y into a top
                    // margin inside the container.
                    containFrameLayout.getLocationInWindow(containLoc);
                    initLocationOfBubbleView(onImageView, onLayoutParams, onBubbleView, R.string.common_view_on_button, BubbleLayout.BubbleLegOrientation.BOTTOM, containLoc[1]);
                    initLocationOfBubbleView(offImageView, offLayoutParams, offBubbleView, R.string.common_view_off_button, BubbleLayout.BubbleLegOrientation.BOTTOM, containLoc[1]);

                    int[] location = new int[2];
                    selectDeviceImageView.getLocationOnScreen(location);
                    // An UNSPECIFIED spec with size 0 lets the bubble report its measured size
                    // with no parent limit; that size is used for centering.
                    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    selectDeviceBubbleView.measure(w, h);
                    int width = selectDeviceBubbleView.getMeasuredWidth();
                    // Centers the bubble on the anchor, e.g. anchor x 300, width 60, bubble width
                    // 140 gives 300 + 30 - 70 = 260.
                    selectDeviceLayoutParams.leftMargin = location[0] + selectDeviceImageView.getWidth() / 2 - width / 2;
                    // Puts the bubble's top at the anchor's bottom, e.g. anchor y 900, height 60,
                    // container y 200 gives 760; the leg then points up from the top.
                    selectDeviceLayoutParams.topMargin = location[1] + selectDeviceImageView.getMeasuredHeight() - containLoc[1];
                    selectDeviceBubbleView.setLayoutParams(selectDeviceLayoutParams);
                    selectDeviceBubbleView.setBubbleParams(BubbleLayout.BubbleLegOrientation.TOP, width / 2);
                    selectDeviceBubbleView.setText(Utility.getResString(R.string.device_scene_help_page_scene_select_device));

                    isFirstTimeInitView = false;
                }
                
            }
            
        }, 300);

    }
    
    /**
     * Places one bubble above its anchor with the leg pointing down, using the same centering as
     * the select-device bubble.
     */
    private void initLocationOfBubbleView(ImageView parentView,
                                          FrameLayout.LayoutParams bubbleLayoutParams,
                                          ModeSelectTipsView bubbleView,
                                          int resId,
                                          BubbleLayout.BubbleLegOrientation bubbleLegOrientation,
                                          int containerLocationY){
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        bubbleView.measure(w, h);
        int upHeight = bubbleView.getMeasuredHeight();
        int width = bubbleView.getMeasuredWidth();
        // Example: anchor x 100, width 48, bubble width 120 gives 100 + 24 - 60 = 64.
        bubbleLayoutParams.leftMargin = location[0] + parentView.getWidth() / 2 - width / 2;
        // Subtracting the bubble height makes its bottom meet the anchor's top, e.g. anchor y 500,
        // bubble height 80, container y 200 gives 500 - 80 - 200 = 220.
        bubbleLayoutParams.topMargin = location[1] - upHeight  - containerLocationY;
        bubbleView.setLayoutParams(bubbleLayoutParams);
        // The leg offset is half the measured width, the same offset used to center the bubble
        // over the anchor.
        bubbleView.setBubbleParams(bubbleLegOrientation, width / 2);
        bubbleView.setText(Utility.getResString(resId));
    }

    public void setDelegate(ModeTipLayoutDelegate delegate) {
        this.mDelegate = delegate;
    }
}
