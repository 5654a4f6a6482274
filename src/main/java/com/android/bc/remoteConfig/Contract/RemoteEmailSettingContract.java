/*
 * Declares the presenter/view contract for the email alarm settings page: the presenter loads,
 * edits, checks and tests the email settings, and the view is either refreshed with the data, with
 * a flag for whether it came from the device, or told that the load failed.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

public interface RemoteEmailSettingContract {
    interface presenter {

        void loadEmailData();

        void getEmailData();

        void setEmailInfo(EmailInfo emailInfo);

        boolean isEmailInfoNull();

        boolean isSenderAndRecipientDifferent();

        boolean haveSenderAndRecipient();

        void testEmail(BC_CMD_E error_code);

        void removeCallBack();
    }

    interface View {
        void refreshViewAfterGetEmailData(EmailInfo emailInfo, boolean isGetFromDevice);


        void setPresenter(presenter presenter);

        void onLoadFailed();
    }
}
