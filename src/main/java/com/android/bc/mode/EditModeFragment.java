/*
 * Lets the user create a new mode or edit a stored one, choosing its icon, name and channel
 * settings, and writes the mode list back to shared preferences. One of the two static factories
 * loads the list and picks the target mode; it then builds the adapter around that mode and keeps
 * a copy of the starting state in originalModeInfo. onCreateView then binds views, wires the
 * adapter and click handlers, and fills the screen from the adapter's mode, in that order, since
 * each step uses fields set by the one before. Saving, deleting and leaving all go through the
 * shared modeInfoList and modeInfoListIndex, and leaving compares the edited mode against the
 * starting copy to decide whether to ask about saving.
 */
package com.android.bc.mode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CreateModeTipsDialog;
import com.android.bc.global.GlobalApplication;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class EditModeFragment extends BCFragment {
    /**
     * The two values of currentType; every create-versus-edit branch in this class tests against
     * CREATE_TYPE, so any other value takes the edit path.
     */
    private static final int CREATE_TYPE = 0;
    private static final int EDIT_TYPE = 1;

    private ImageView homeModeImageLayout;
    private ImageView restModeImageLayout;
    private ImageView workModeImageLayout;
    private ImageView nightModeImageLayout;
    private ImageView storeModeImageLayout;
    private ImageView travelModeImageLayout;
    private ImageView campModeImageLayout;
    private ImageView petModeImageLayout;
    private ImageView hillModeImageLayout;
    private ImageView commonModeImageLayout;
    private TextView modeTipsTv;
    private TextView modeNameTv;
    private TextView setEmailFirstTipsTv;
    private BCNavigationBar navigationBar;
    private CardView deleteButton;
    private CardView selectModeIconButtonLayout;
    private ImageView selectModeIconImageView;
    private LinearLayout selectModeIconLayout;
    private RecyclerView recyclerView;
    private EditModeRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Starting state of the mode being worked on, used only as the baseline for the unsaved-change
     * check in onBackPressed.
     */
    private ModeInfo originalModeInfo;
    private ModeInfoList modeInfoList;
    /**
     * Position of the mode being edited in modeInfoList; delete and edit-save read it, while
     * create mode leaves it at 0 and appends instead.
     */
    private int modeInfoListIndex;
    /**
     * The ten icon views in a fixed order; a view's position here is the icon index stored in the
     * mode and also the index into ModeResourceIndex.modeImageResources.
     */
    private List<ImageView> imageViewList;
    private ImageView currentSelectImageView;
    private int currentType;
    private NestedScrollView tipsScrollView;
    private ModeTipsLayout modeTipsLayout;

    /**
     * Builds the create-mode screen: the list is loaded so a save can append to it. Two separate
     * getCreateModeInfo() calls supply the baseline and the adapter's working object.
     */
    public static EditModeFragment newCreateInstance() {
        EditModeFragment fragment = new EditModeFragment();
        fragment.currentType = CREATE_TYPE;
        fragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
        fragment.modeInfoListIndex = 0;
        fragment.originalModeInfo = ModeInfo.getCreateModeInfo();
        fragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter(ModeInfo.getCreateModeInfo(),fragment.getContext());
        return fragment;
    }

    /**
     * Builds the edit-mode screen for the mode at modeIndex, or returns null when the index is
     * past the end of the stored list, so callers must check for null.
     */
    public static EditModeFragment newEditInstance(int modeIndex) {
        EditModeFragment fragment = new EditModeFragment();
        fragment.modeInfoList = ModeInfoList.getModeInfoListFromSp();
        fragment.modeInfoListIndex = modeIndex;

        // modeIndex + 1 > size is the same as modeIndex >= size; with three stored modes, index 3
        // gives 4 > 3 and so null.
        if (modeIndex + 1 > fragment.modeInfoList.getModeInfoList().size()) {
            fragment = null;
        }else {
            ModeInfo modeInfo = fragment.modeInfoList.getModeInfoList().get(modeIndex);
            // The list entry is replaced with the derived edit object, and the clone and the
            // adapter are both taken from that replaced entry.
            fragment.modeInfoList.getModeInfoList().set(modeIndex, modeInfo.getCurrentEditModeInfo().getNotVideoLossModeInfo());
            // A clone is kept so later edits through the adapter, which is given the list element
            // itself, cannot change the baseline used by onBackPressed.
            fragment.originalModeInfo = (ModeInfo) (fragment.modeInfoList.getModeInfoList().get(modeIndex)).clone();
            fragment.recyclerViewAdapter = new EditModeRecyclerViewAdapter(fragment.modeInfoList.getModeInfoList().get(modeIndex),fragment.getContext());
            fragment.currentType = EDIT_TYPE;
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because every later step reads the view fields it assigns.
        View view = inflater.inflate(R.layout.edit_mode_fragment, container, false);
        initView(view);
        initRecyclerView();
        initListener();
        loadData();
        setHideKeyboardListener(view);
        // Reports which page was entered; a value that is neither constant reports nothing.
        if (currentType == CREATE_TYPE){
            reportEvent("sceneEnterCreatePage");
        }else if (EDIT_TYPE == currentType){
            reportEvent("sceneEnterEditPage");
        }
        return view;
    }

    /**
     * Fills the screen from the adapter's mode. The stored icon index picks both the preview
     * drawable and the highlighted view, so it must lie within both arrays, which means 0 to 9 for
     * imageViewList.
     */
    private void loadData() {
        int index = recyclerViewAdapter.getModeInfo().getImageResIndex();
        currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[index]);
        selectModeIcon(index);
        modeNameTv.setText(recyclerViewAdapter.getModeInfo().getModeName());
        // Only edit mode shows the delete button, because create mode has no stored entry at
        // modeInfoListIndex to remove.
        if (currentType == CREATE_TYPE) {
            navigationBar.setTitle(R.string.device_scene_page_title);
            deleteButton.setVisibility(View.GONE);
        }else {
            navigationBar.setTitle(R.string.device_scene_page_title_edit);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The flag defaults to true when absent and is set to false the first time it is read as
        // true, so the tips panel appears on only one visit unless the stored value is cleared.
        boolean isFirstTimeVisit = (boolean) Utility.getShareFileData(GlobalApplication.getInstance(),"SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT",true);

        if (isFirstTimeVisit){
            tipsScrollView.setVisibility(View.VISIBLE);
            Utility.setShareFileData(GlobalApplication.getInstance(),"SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT",false);
        }else {
            tipsScrollView.setVisibility(View.GONE);
        }
    }

    private void goToModeDescriptionFragment(){
        ModeTipsFragment modeTipsFragment = new ModeTipsFragment();
        goToSubFragment(modeTipsFragment);
    }

    /**
     * The delegate is set before the adapter is attached to the RecyclerView.
     */
    private void initRecyclerView() {
        recyclerViewAdapter.setDelegate(new EditModeRecyclerViewAdapter.EditModeRecyclerViewAdapterDelegate() {
            @Override
            public void onSelectChannelButtonClick() {
                // Both preference flags default to true when absent, and neither is written here,
                // so the hint keeps appearing on each channel click until other code changes them.
                boolean isFirstTimeCreateMode = (boolean)Utility.getShareFileData(getContext(),"SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION",true);

                boolean isNeverVisitEmailFragment = (boolean)Utility.getShareFileData(getContext(),"SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT",true);

                // The email tip is shown only when both flags are still true and the mode already
                // has email set; nothing here hides it again.
                if (isFirstTimeCreateMode&&isNeverVisitEmailFragment){
                    if (recyclerViewAdapter.getModeInfo().isEmailSet()){
                        setEmailFirstTipsTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    private void initListener() {
        // One listener per icon; the loop index is copied into a final local so each anonymous
        // listener keeps its own position.
        for (int i = 0; i < imageViewList.size(); i++) {
            final int position = i;
            imageViewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all icons before selecting one keeps the selection exclusive; the
                    // chosen position is written to the mode, shown in the preview, and the picker
                    // is collapsed.
                    cleanAllSelectedImage();
                    imageViewList.get(position).setSelected(true);
                    recyclerViewAdapter.getModeInfo().setImageResIndex(position);
                    currentSelectImageView.setImageResource(ModeResourceIndex.modeImageResources[position]);
                    selectModeIconImageView.setSelected(false);
                    selectModeIconLayout.setVisibility(View.GONE);
                }
            });
        }

        modeTipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToModeDescriptionFragment();
            }
        });

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        // A save with no channel selected is not blocked outright: the dialog offers a skip that
        // saves anyway.
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerViewAdapter.getModeInfo().isSelectAnyChannel()) {
                    saveModeData();
                }else {
                    showNoChannelSelectedDialog();
                }
            }
        };

        navigationBar.showEditMode(cancelListener, saveListener);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        selectModeIconButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the picker open or closed and flips the arrow icon's selected state with
                // it; INVISIBLE is matched by neither branch, so from that state the picker would
                // not change.
                selectModeIconImageView.setSelected(!selectModeIconImageView.isSelected());
                if (selectModeIconLayout.getVisibility() == View.VISIBLE) {
                    selectModeIconLayout.setVisibility(View.GONE);
                }else if (View.GONE == selectModeIconLayout.getVisibility()) {
                    selectModeIconLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The tips panel's button only hides the panel; the first-visit flag was already cleared
        // in loadData.
        modeTipsLayout.setDelegate(new ModeTipsLayout.ModeTipLayoutDelegate() {
            @Override
            public void onButtonClick() {
                tipsScrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks before deleting the mode at modeInfoListIndex, showing its name in the formatted
     * message.
     */
    private void showDeleteDialog() {
        AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                .setMessage(String.format(Utility.getResString(R.string.device_scene_page_delete_tip),modeInfoList.getModeInfoList().get(modeInfoListIndex).getModeName()))
                .setPositiveButton(R.string.common_view_delete_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportEvent("sceneRemove");
                        // Removes the entry, persists the shortened list, then leaves through
                        // onBackPressed, so the unsaved-change check still runs against the
                        // baseline.
                        modeInfoList.getModeInfoList().remove(modeInfoListIndex);
                        modeInfoList.saveObjectToSp();
                        onBackPressed();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        mDeleteDialog.show();
    }

    /**
     * OK only closes the dialog so the user can pick a channel; skip saves the mode without one.
     */
    private void showNoChannelSelectedDialog() {
        AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                .setMessage(Utility.getResString(R.string.device_scene_page_not_selecte_camera_tip))
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.common_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveModeData();
                    }
                })
                .create();
        mDeleteDialog.show();
    }

    /**
     * Saves and returns to the previous fragment.
     */
    private void saveModeData(){
        // The name lives only in the text view until it is copied here, so this must happen before
        // the mode is stored.
        recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());

        // Create mode appends the set result as a new last entry; the whole list is then written
        // to shared preferences in one call.
        if (currentType == CREATE_TYPE) {
            modeInfoList.getModeInfoList().add(recyclerViewAdapter.getModeInfo().getWasSetModeInfo());
            reportEvent("sceneSaveNewScene");
        }else {
            modeInfoList.getModeInfoList().get(modeInfoListIndex).getWasSetModeInfo();
        }

        modeInfoList.saveObjectToSp();

        backToLastFragment();
    }

    /**
     * Highlights only the icon at index; index must be 0 to 9, the size of imageViewList.
     */
    private void selectModeIcon(int index) {
        cleanAllSelectedImage();
        imageViewList.get(index).setSelected(true);
    }

    /**
     * Looks up all views and builds imageViewList; the add order fixes the index-to-icon mapping
     * used everywhere else.
     */
    private void initView(View view) {
        homeModeImageLayout = (ImageView) view.findViewById(R.id.mode_home_image);
        restModeImageLayout = (ImageView) view.findViewById(R.id.mode_rest_image);
        workModeImageLayout = (ImageView) view.findViewById(R.id.mode_work_image);
        nightModeImageLayout = (ImageView) view.findViewById(R.id.mode_night_image);
        storeModeImageLayout = (ImageView) view.findViewById(R.id.mode_store_image);
        travelModeImageLayout = (ImageView) view.findViewById(R.id.mode_travel_image);
        campModeImageLayout = (ImageView) view.findViewById(R.id.mode_camp_image);
        petModeImageLayout = (ImageView) view.findViewById(R.id.mode_pet_image);
        hillModeImageLayout = (ImageView) view.findViewById(R.id.mode_hill_image);
        commonModeImageLayout = (ImageView) view.findViewById(R.id.mode_common_image);
        modeTipsTv = (TextView) view.findViewById(R.id.mode_tips_tv);
        navigationBar = (BCNavigationBar) view.findViewById(R.id.edit_mode_navigationBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.edit_mode_recyclerView);
        modeNameTv = (TextView) view.findViewById(R.id.mode_name_tv);
        deleteButton = (CardView) view.findViewById(R.id.mode_delete_button);
        selectModeIconImageView = (ImageView) view.findViewById(R.id.show_select_mode_icon_button);
        selectModeIconLayout = (LinearLayout) view.findViewById(R.id.select_mode_icon_layout);
        currentSelectImageView = (ImageView) view.findViewById(R.id.current_select_icon_image_view);
        setEmailFirstTipsTv = (TextView) view.findViewById(R.id.set_email_first_tips_tv);
        selectModeIconButtonLayout = (CardView) view.findViewById(R.id.select_mode_icon_button_layout);
        tipsScrollView = (NestedScrollView) view.findViewById(R.id.edit_mode_tips_scroll_view);
        modeTipsLayout = (ModeTipsLayout) view.findViewById(R.id.mode_tips_layout);

        imageViewList = new ArrayList<>();
        imageViewList.add(homeModeImageLayout);
        imageViewList.add(restModeImageLayout);
        imageViewList.add(workModeImageLayout);
        imageViewList.add(nightModeImageLayout);
        imageViewList.add(storeModeImageLayout);
        imageViewList.add(travelModeImageLayout);
        imageViewList.add(campModeImageLayout);
        imageViewList.add(petModeImageLayout);
        imageViewList.add(hillModeImageLayout);
        imageViewList.add(commonModeImageLayout);
    }

    private void cleanAllSelectedImage(){
        for (ImageView view : imageViewList) {
            view.setSelected(false);
        }
    }

    private void showModeTipsDialog() {
        CreateModeTipsDialog tipsDialog = new CreateModeTipsDialog(getContext());
        tipsDialog.show();
    }

    /**
     * Decides whether leaving needs a prompt. The current name is copied into the mode first, so a
     * change to the name alone still counts as unsaved.
     */
    @Override
    public boolean onBackPressed() {
        recyclerViewAdapter.getModeInfo().setModeName(modeNameTv.getText().toString());

        // Unchanged modes leave at once; changed ones get a yes/no dialog, and both answers
        // navigate back.
        if (!recyclerViewAdapter.getModeInfo().equals(originalModeInfo)) {
            AlertDialog mDeleteDialog = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes in create mode appends and persists; in edit mode the entry is
                            // already in the list, and any exception while persisting is logged
                            // and navigation still happens.
                            if (currentType == CREATE_TYPE) {
                                modeInfoList.getModeInfoList().add(recyclerViewAdapter.getModeInfo().getWasSetModeInfo());
                                modeInfoList.saveObjectToSp();
                                backToLastFragment();
                            }else {
                                try {
                                    modeInfoList.getModeInfoList().get(modeInfoListIndex).getWasSetModeInfo();
                                    modeInfoList.saveObjectToSp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                backToLastFragment();
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToLastFragment();
                        }
                    })
                    .create();
            mDeleteDialog.show();
        }else {
            backToLastFragment();
        }
        // The base result is returned right after the dialog is shown, without waiting for the
        // user's answer.
        return super.onBackPressed();
    }

    /**
     * Lets a caller switch between CREATE_TYPE (0) and EDIT_TYPE (1) after construction; it
     * affects title, delete button, analytics and save behaviour only for steps that run
     * afterwards.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    /**
     * The same module name is returned in both create and edit modes.
     */
    @Override
    public String getModuleName() {
        return "DeviceList";
    }
}
