/*
 * Fills the account page from AccountManager once the activity exists: the name, the email address
 * (blank when there is no email) and the icon, loaded through ImageLoader with IMAGE_OPTION. Back
 * finishes the activity, the password row opens ChangeAccountPwdFragment as a sub page, and logout
 * calls AccountManager.logout() before finishing.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the logged-in account (icon, name, email) with its two actions: change the password and
 * log out, which closes the account screen.
 */
public class AccountDetailFragment extends BCFragment {

    /**
     * The account icon comes from the cloud; the default icon stands in while it loads or when
     * there is none.
     */
    public static final DisplayImageOptions IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.account_icon)
            .showImageForEmptyUri(R.drawable.account_icon)
            .showImageOnFail(R.drawable.account_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run by this point, so getView() returns the inflated layout.
        View view = getView();
        BCNavigationBar navigationBar = (BCNavigationBar) view.findViewById(R.id.navigation_bar);
        navigationBar.setTitle(R.string.account_detail_page_title);
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the whole activity instead of returning to an earlier fragment.
                getActivity().finish();
            }
        });

        AccountManager accountManager = AccountManager.getInstance();
        ((TextView) view.findViewById(R.id.tv_account_name)).setText(accountManager.getDisplayName());
        TextView emailView = (TextView) view.findViewById(R.id.tv_account_email);
        // Without an email object the field shows an empty string instead of failing on
        // getAddress().
        emailView.setText(accountManager.getEmail() == null ? "" : accountManager.getEmail().getAddress());
        // No loading listener is given; a missing, loading or failed icon shows the default
        // drawable set in IMAGE_OPTION, and loaded icons are cached in memory and on disk.
        ImageLoader.getInstance().displayImage(accountManager.getAccountIcon(),
                (ImageView) view.findViewById(R.id.im_account_icon), IMAGE_OPTION, null);

        view.findViewById(R.id.account_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSubFragment(new ChangeAccountPwdFragment());
            }
        });
        view.findViewById(R.id.account_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first and then closes the account screen, with no confirmation step.
                AccountManager.getInstance().logout();
                getActivity().finish();
            }
        });
    }
}
