/*
 * Builds a vertical single-choice page from a layout: a navigation bar with its save button
 * hidden, above a ListView backed by an ArrayAdapter of strings. Taps on the bar's back button and
 * on the rows go to one delegate, and are dropped while no delegate is set. The owner pushes in
 * the texts and the checked row through refreshListData, or moves only the check with refreshSel.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of a single choice: a navigation bar over a list of texts with one row checked. The
 * delegate hears the bar's back button and the taps on rows.
 */
public class RemotePositionSelPage extends LinearLayout {

    public interface IPositionPageDelegate {
        void leftClick();

        void listItemClick(View view, int position);
    }

    private BCNavigationBar mNavigationBar;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private IPositionPageDelegate mDelegate;

    public RemotePositionSelPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The layout is attached to this LinearLayout, so its children become children of the page
        // and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.remote_position_sel_page, this, true);
        mNavigationBar = (BCNavigationBar) findViewById(R.id.position_sel_navigation_bar);
        mNavigationBar.hideSaveButton();
        mListView = (ListView) findViewById(R.id.position_sel_list);
        // The adapter starts from its own empty, growable list, which refreshListData clears and
        // refills in place.
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
                new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        // Single choice mode, together with the single-choice row layout, lets setItemChecked show
        // one checked mark at a time.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mNavigationBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.leftClick();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDelegate != null) {
                    // The position is the row's index in the list last given to refreshListData,
                    // so the delegate can look it up in its own list.
                    mDelegate.listItemClick(view, position);
                }
            }
        });
    }

    public void setDelegate(IPositionPageDelegate delegate) {
        mDelegate = delegate;
    }

    public BCNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    /** Shows the texts with the row selIndex checked (none when it is out of range). */
    public void refreshListData(List<String> strings, int selIndex) {
        mAdapter.clear();
        mAdapter.addAll(strings);
        mAdapter.notifyDataSetChanged();
        // The check is set only after the new texts are in, so the range test uses the new count;
        // for example, three texts and selIndex 3 leave no row checked.
        refreshSel(selIndex);
    }

    public void refreshSel(int selIndex) {
        // Choices are cleared first, so the old check goes away even when the new index is out of
        // range, such as -1.
        mListView.clearChoices();
        if (selIndex >= 0 && selIndex < mAdapter.getCount()) {
            mListView.setItemChecked(selIndex, true);
        }
        // A new layout pass is requested so the rows redraw with the changed check state.
        mListView.requestLayout();
    }
}
