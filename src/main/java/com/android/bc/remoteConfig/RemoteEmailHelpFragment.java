/*
 * Shows a static help page for email settings, with a titled navigation bar and no save button.
 * The bar's back arrow and the system back both return to the previous fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

public class RemoteEmailHelpFragment extends BCFragment {
    private BCNavigationBar navigationBar;

    public static RemoteEmailHelpFragment newInstance() {
        return new RemoteEmailHelpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_help_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_help_navigationbar);
        navigationBar.setTitle(R.string.email_setting_no_email_help_page_title);
        navigationBar.hideSaveButton();
        // The arrow goes through onBackPressed rather than popping directly, so both back paths
        // share the same steps.
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Pops to the previous fragment first, then lets the base class report whether back was
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }
}
