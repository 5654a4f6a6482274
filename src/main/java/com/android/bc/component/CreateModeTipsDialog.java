/*
 * Shows a tips layout as a dialog that is built in the constructor, so it is ready before show is
 * called; a tap anywhere on the tips layout dismisses it.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;

public class CreateModeTipsDialog extends Dialog {

    private LinearLayout contentLayout;

    public CreateModeTipsDialog(@NonNull Context context) {
        super(context, R.style.CreateModeTipsDialogStyle);
        init();
    }

    private void init() {
        setContentView(R.layout.create_mode_tips_dialog);
        // The whole content layout acts as the close target.
        contentLayout = (LinearLayout) findViewById(R.id.create_tips_layout);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
