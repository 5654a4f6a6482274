/*
 * A fragment on the base_help layout that counts how often it becomes visible and shows that count
 * as the navigation bar title. Both a tap and a long press on the back view return to the previous
 * fragment.
 */
package com.android.bc.InjectUtil;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;

@ContentView(R.layout.base_help)
public class TestFragment extends BCInjectFragment{

    @FindView(R.id.navigation_help)
    private BCNavigationBar bar;

    private int index;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The field starts at 0, so the first showing displays 1.
        index++;
        bar.setTitle(index+"");
    }

    @OnClick(R.id.base_back)
    private void onBack(View v) {
        Log.d(this.getClass().getName(),"fortest (onBack) --- ");
        backToLastFragment();
    }

    @OnLongClick(R.id.base_back)
    private void onLongClick(View v) {
        Log.d(this.getClass().getName(),"fortest (onBack) --- ");
        backToLastFragment();
    }
}
