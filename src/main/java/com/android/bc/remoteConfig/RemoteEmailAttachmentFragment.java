package com.android.bc.remoteConfig;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * Chooses what an alarm e-mail carries. The rows follow the labels of the settings page: attach
 * type 0 none, 1 picture (picture sub-type 0 picture only, 1 picture and text), 2 video.
 */
public class RemoteEmailAttachmentFragment extends RemoteEmailOptionSelFragment {

    /**
     * Row i sets ATTACH_TYPES[i] and PICTURE_TYPES[i].
     */
    private static final int[] ATTACH_TYPES = {0, 1, 1, 2};
    private static final int[] PICTURE_TYPES = {0, 0, 1, 0};
    private static final int[] LABELS = {
            R.string.email_attach_page_no_attach_item,
            R.string.email_attach_page_attach_picture_item,
            R.string.email_attach_page_attach_picture_and_text_item,
            R.string.email_attach_page_attach_video_item};

    public static RemoteEmailAttachmentFragment newInstance(EmailInfo emailInfo, int parentFragmentType) {
        RemoteEmailAttachmentFragment fragment = new RemoteEmailAttachmentFragment();
        fragment.setEmailInfo(emailInfo, parentFragmentType);
        return fragment;
    }

    @Override
    protected void fillOptions(EmailInfo info) {
        mPage.getNavigationBar().setTitle(R.string.email_attach_page_title);
        // Any picture sub-type but 0 counts as picture and text, as on the settings page.
        int pictureType = info.getAttachType() == 1 && info.getPictureAttachType() != 0 ? 1 : 0;
        mSelIndex = 0;
        for (int i = 0; i < LABELS.length; i++) {
            mStringList.add(Utility.getResString(LABELS[i]));
            if (info.getAttachType() == ATTACH_TYPES[i] && pictureType == PICTURE_TYPES[i]) {
                mSelIndex = i;
            }
        }
    }

    @Override
    protected void applyOption(EmailInfo info, int position) {
        info.setAttachType(ATTACH_TYPES[position]);
        info.setPictureAttachType(PICTURE_TYPES[position]);
    }
}
