/*
 * Shows a full-screen loading dialog with a transparent background that a touch outside it does
 * not close; its spinner depends on the app name. For the app named farmcamtwo, an ImageView gets
 * an endless rotation; otherwise the layout's GIF drawable is started at half speed. Whichever one
 * was set up is stopped in onDetachedFromWindow.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.info.AppClient;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ConnectingDialog extends Dialog {
    ImageView imageView;
    GifDrawable gifDrawable;
    public ConnectingDialog(@NonNull Context context) {
        super(context, R.style.DIALOG_DOWNLOAD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.connecting_dialog, null);
        setContentView(dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        if (AppClient.getAppName().equalsIgnoreCase("farmcamtwo")) {
            initFarmView();
        } else {
            initView();
        }
    }

    private void initFarmView() {
        imageView = (ImageView)findViewById(R.id.gifImageView);
        // Pivots at the view's centre (half its width and height), so the image spins in place
        // through 360 degrees.
        RotateAnimation rotate = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F);
        LinearInterpolator lin = new LinearInterpolator();
        // Linear pacing keeps the speed even, with no slowdown where each turn repeats.
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        imageView.startAnimation(rotate);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // gifDrawable is set only on the GIF path, so a null value means the rotation path ran.
        if (gifDrawable != null) {
            gifDrawable.stop();
        } else if (imageView != null) {
            imageView.clearAnimation();
        }

    }

    private void initView(){
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The cast requires the layout's gifImageView to hold a GIF; a speed of 0.5 plays it at
        // half its normal rate.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.start();
        gifDrawable.setSpeed(0.5f);

    }
}
