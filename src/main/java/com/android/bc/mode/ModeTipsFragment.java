/*
 * Builds a fragment whose whole view is a ModeTipsLayout created in code, with no layout resource.
 * The layout's delegate is wired so its button click returns to the previous fragment through
 * BCFragment's backToLastFragment. A new layout is built each time the view is created.
 */
package com.android.bc.mode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.component.BCFragment;

public class ModeTipsFragment extends BCFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ModeTipsLayout modeTips = new ModeTipsLayout(getContext(),
                new ModeTipsLayout.ModeTipLayoutDelegate() {
                    @Override
                    public void onButtonClick() {
                        backToLastFragment();
                    }
                });
        return modeTips;
    }
}
