/*
 * Builds the sound list at run time from the string array, adding one row per name to the
 * push_sound_list layout and keeping the rows so that a tap can move the mark. Selecting a row
 * writes its index at once. There is no save step, so the right navigation button is hidden and
 * back only returns.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the sound of alarm notifications: one row per sound of R.array.push_sound_names, the
 * chosen one marked. The index of the choice is stored under SHARE_FILE_KEY_PUSH_SOUND (0, the
 * system's notification sound, when never chosen).
 */
public class PushSoundFragment extends BCFragment {
    /**
     * Rows are kept in array order, so a row's position equals its sound index; the list is
     * cleared before each build so that a recreated view does not keep the old rows.
     */
    private final List<SettingsItemLayout> mSoundItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_sound_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.push_sound_nav);
        mBCNavigationBar.setTitle(R.string.sidebar_settings_page_notification_sound);
        mBCNavigationBar.getRightButton().setVisibility(View.INVISIBLE);
        mBCNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout list = (LinearLayout) view.findViewById(R.id.push_sound_list);
        String[] names = getResources().getStringArray(R.array.push_sound_names);
        mSoundItems.clear();
        // The stored index picks the marked row; if it lies beyond the array (e.g. 5 with three
        // names), no row is marked.
        int selected = (Integer) Utility.getShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_PUSH_SOUND, 0);
        for (int i = 0; i < names.length; i++) {
            // A final copy, so each click listener captures its own row's index rather than the
            // loop variable.
            final int index = i;
            // Made without attributes, the row takes the check layout; its end image is the mark.
            SettingsItemLayout item = new SettingsItemLayout(getContext());
            item.setText(names[i]);
            item.setEndImage(R.drawable.check_selector);
            item.setSelected(i == selected);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSound(index);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSoundItems.add(item);
        }
    }

    private void selectSound(int index) {
        // The index is stored first; the loop then marks only the tapped row and unmarks every
        // other one.
        Utility.setShareFileData(getContext(), GlobalApplication.SHARE_FILE_KEY_PUSH_SOUND, index);
        for (int i = 0; i < mSoundItems.size(); i++) {
            mSoundItems.get(i).setSelected(i == index);
        }
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
