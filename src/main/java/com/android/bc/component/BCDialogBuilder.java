/*
 * Customises AlertDialog.Builder by inflating a common layout and redirecting title, message and
 * button setters into its own TextViews instead of the standard dialog parts. Both buttons start
 * hidden and only appear once a button setter is called. create() keeps the built dialog in
 * mDialog, gives it a transparent, full-size window, and button clicks pass that dialog to the
 * listener before dismissing it. Setters return this builder for chaining.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;

public class BCDialogBuilder extends AlertDialog.Builder {
    private View containerView;
    private TextView messageTv;
    private TextView titleTv;
    private TextView cancelButton;
    private TextView saveButton;
    /**
     * Assigned only in create(); click handlers pass it to listeners and dismiss it.
     */
    private AlertDialog mDialog;

    public BCDialogBuilder(Context context) {
        super(context);
        init();
    }

    public BCDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * The layout is inflated and set as the dialog view in the constructor, so every setter below
     * can update the views directly.
     */
    private void init() {
        containerView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_layout, null);
        setView(containerView);
        initView(containerView);
    }

    private void initView(View containerView) {
        messageTv = (TextView) containerView.findViewById(R.id.message_tv);
        cancelButton = (TextView) containerView.findViewById(R.id.cancel_button);
        saveButton = (TextView) containerView.findViewById(R.id.sure_button);
        titleTv = (TextView) containerView.findViewById(R.id.title);
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }


    /**
     * Overridden so text goes to the custom message view; the message view is made visible only
     * when a message is set.
     */
    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(messageId);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        return this;
    }

    /**
     * Replaces the standard button handling: the listener is called with BUTTON_POSITIVE, then the
     * dialog is always dismissed, even when the listener is null.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(text);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(textId);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * The negative variants behave the same way on the cancel button, passing BUTTON_NEGATIVE.
     */
    @Override
    public AlertDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(textId);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * The title view is made visible only when a title is set.
     */
    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(titleId);
        return this;
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        return this;
    }

    /**
     * The window background becomes a fully transparent ColorDrawable, and -1 for both dimensions
     * matches ViewGroup.LayoutParams.MATCH_PARENT, so the inflated layout fills the screen.
     */
    @Override
    public AlertDialog create() {
        mDialog = super.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setLayout(-1, -1);
        return mDialog;
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    /**
     * LinkMovementMethod makes clickable spans in the message respond to taps.
     */
    public AlertDialog.Builder setSpanMessage(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

}
