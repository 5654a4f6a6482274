package com.android.bc.player.consolefragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;

/**
 * Base of the pages in the player's console (the area under the video): they live in the player
 * page's child fragments and ask it for its channels and state. The page on top of the console
 * sets the mode the player works in.
 */
public abstract class ConsoleFragment extends BCFragment {
    /**
     * goToSubFragment's animation: the new page rises from the bottom of the console.
     */
    static final int ANIMATION_FROM_BOTTOM = 1;

    abstract int getLayoutID();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutID(), container, false);
    }

    public IPlayerStateProvider getPlayerStateProvider() {
        return (IPlayerStateProvider) getParentFragment();
    }

    public IPlayerChannelProvider getPlayerChannelProvider() {
        return (IPlayerChannelProvider) getParentFragment();
    }

    /**
     * Covers this page with another console page, which the back key removes again.
     */
    public void goToSubFragment(BCFragment fragment, int animationType) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragment.isAdded()) {
            return;
        }
        String tag = fragment.getClass().getName() + "#" + System.identityHashCode(fragment);
        int enter = ANIMATION_FROM_BOTTOM == animationType ? R.anim.console_enter_from_bottom : 0;
        int popExit = ANIMATION_FROM_BOTTOM == animationType ? R.anim.console_exit_to_bottom : 0;
        fragmentManager.beginTransaction()
                .setCustomAnimations(enter, 0, 0, popExit)
                .hide(this)
                .add(getId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
