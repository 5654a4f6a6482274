/*
 * A dialog that tells the user an email was sent to the given address. The type chosen at
 * construction decides, in onCreate, which layout is used and which hint text fills it. The value
 * 30 is inserted into each hint's format string.
 */
package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

class VerifySendEmailDialog extends Dialog {

    /**
     * Modify and verify share one layout and one hint, and get-password has its own of each.
     */
    static final int TYPE_MODIFY_EMAIL = 0;
    static final int TYPE_VERIFY_EMAIL = 1;
    static final int TYPE_GET_PASSWORD = 2;

    private int type;

    private String address;

    VerifySendEmailDialog(@NonNull Context context, String address, int type) {
        super(context);
        this.address = address;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other type value sets no layout.
        switch (type){
            case TYPE_MODIFY_EMAIL:
                setContentView(R.layout.verify_email_dialog);
                break;
            case TYPE_VERIFY_EMAIL:
                setContentView(R.layout.verify_email_dialog);
                break;
            case TYPE_GET_PASSWORD:
                setContentView(R.layout.get_password_dialog);
                break;
        }
        TextView tvHintBind = (TextView) findViewById(R.id.tv_dialog_hint_bind);
        // The get-password type gets the forgotten-password hint; both other types use the
        // change-mailbox hint.
        if(type ==TYPE_GET_PASSWORD){
            tvHintBind.setText( String.format(Utility.getResString(R.string.account_center_forget_password_sendg_mail_get_password_tip), 30));
        }else {
            tvHintBind.setText(String.format(Utility.getResString(R.string.sidebar_account_change_mailbox_page_click_to_verify), 30));
        }
        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(address);
    }
}
