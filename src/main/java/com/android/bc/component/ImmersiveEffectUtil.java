/*
 * Helpers for drawing behind the status bar on API 23 and later; every helper except
 * getStatusBarHeight returns early, or returns false, on older releases. setCustomStatusBar chains
 * the others. It makes the bar transparent with content laid out beneath it, inserts a bar-height
 * view at the back of the decor view for the caller to style, then has the content's first child
 * fit system windows so it is padded below the bar.
 */
package com.android.bc.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class ImmersiveEffectUtil {

    /**
     * adapter must not be null. It may style the given view or return a replacement, and whatever
     * it returns is what gets added.
     */
    public static void setCustomStatusBar(Activity activity, StatusBarViewAdapter adapter) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window=activity.getWindow();
        transparentStatusAndLiftContent(window);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusView = generateView(activity);
        View tintView = adapter.getView(statusView);
        // Index 0 puts the view first among the decor's children, so it is drawn beneath the
        // window content.
        decorView.addView(tintView, 0);

        //consume content padding view
        makeContentConsumePadding(activity, true);
    }

    public static boolean transparentStatusAndLiftContent(Window window) {
        boolean result=false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return result;
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        //LAYOUT_FULLSCREEN means that status bar would overlap the content, and you should give space for the status bar.
        //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR means that if the status bar background is white, status bar text and icons should be dark.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // Replaces all existing visibility flags with these three rather than adding to them,
        // unlike adaptStatusLight.
        decorView.setSystemUiVisibility(flag);
        window.setStatusBarColor(Color.TRANSPARENT);
        result=true;
        return result;
    }

    public static boolean navigationAddHolder(){
        // True exactly when the helpers here take effect, which is API 23 and later.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }

    public static boolean adaptStatusLight(Window window,boolean isLight){
        boolean result=false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return result;
        }
        View decorView = window.getDecorView();
        int oldVis =decorView.getSystemUiVisibility();
        // Only the light-status-bar bit changes; every other existing flag is kept.
        int newVis = oldVis;
        if(isLight){
            newVis|= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            newVis&=~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(newVis);
        result=true;
        return result;
    }

    public static boolean setStatusBarColor_(Window window, int color,
                                     boolean isStatusBarLightMode) {
        boolean result=false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return result;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The bar-background flag is required for setStatusBarColor to take effect, and
        // translucent status is cleared because it would override the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View root_view = window.getDecorView();
        int currentFlags = root_view.getSystemUiVisibility();
        if (isStatusBarLightMode) {
            currentFlags|=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            currentFlags&=~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        root_view.setSystemUiVisibility(currentFlags);
        result=true;
        return result;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void makeContentConsumePadding(Activity activity, boolean addPaddingTop) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentView.getChildAt(0);
        // Passing true makes this child apply the system window insets as padding, which pushes it
        // below the status bar.
        content.setFitsSystemWindows(addPaddingTop);
    }

    private static View generateView(Context context){
        View statusBarTintView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
               getStatusBarHeight(context)
                );
        // The view sits at the top, at full width and with the height from getStatusBarHeight.
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        return statusBarTintView;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height; if that lookup returned 0,
        // getDimensionPixelSize would throw Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        float dimention = Utility.getResDimention(R.dimen.dp_22);
        // The height is never smaller than dp_22: a system value below it is raised to it.
        if (dimention > result) {
            result = (int) dimention;
        }
        return result;
    }

    public interface StatusBarViewAdapter {
        /**
         * @param statusBarView the status bar view; customize it or return another view to use instead.
         */
        View getView(View statusBarView);

    }

}
