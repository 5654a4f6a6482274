/*
 * A no-title dialog that lists PTZ positions with checkboxes. setModel fills two parallel lists
 * and the list view. Save turns the unticked rows into a map and passes it to the delegate. The
 * caller then does the deletion and reports through showLoading, showSuccess or showFailed, which
 * all write into one status line. The dialog only computes which positions remain and never
 * deletes anything itself.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user tick saved PTZ positions and delete them: Save hands back the positions that stay,
 * then the dialog shows the deletion's progress and outcome.
 */
public class PositionDeleteDialog extends Dialog {

    public interface OperationDelegate {
        void onSaveClick(Map<Integer, String> newPositionMap);
    }

    private final ListView mListView;
    private final TextView mStateText;
    private final View mSaveButton;
    /**
     * Index i of this list, of mPositionNames and of the list view row all describe the same
     * position; setModel fills them together to keep that true.
     */
    private final List<Integer> mPositionIds = new ArrayList<>();
    private final List<String> mPositionNames = new ArrayList<>();
    private OperationDelegate mOperationDelegate;

    public PositionDeleteDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.position_delete_dialog);
        mListView = (ListView) findViewById(R.id.position_delete_list);
        // Multiple choice lets several positions be ticked at once, and isItemChecked reads each
        // row back on Save.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mStateText = (TextView) findViewById(R.id.position_delete_state);
        mSaveButton = findViewById(R.id.position_delete_save);
        findViewById(R.id.position_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a delegate, Save does nothing and the dialog stays open.
                if (mOperationDelegate == null) {
                    return;
                }
                // A LinkedHashMap keeps the remaining positions in list order. Example: ids 1, 2,
                // 3 with row 1 ticked gives {1, 3} with their names.
                Map<Integer, String> keptPositions = new LinkedHashMap<>();
                for (int i = 0; i < mPositionIds.size(); i++) {
                    // Ticked rows are the ones to delete, so only unticked rows are passed on as
                    // kept.
                    if (!mListView.isItemChecked(i)) {
                        keptPositions.put(mPositionIds.get(i), mPositionNames.get(i));
                    }
                }
                mOperationDelegate.onSaveClick(keptPositions);
            }
        });
    }

    /**
     * The position the camera is at comes ticked.
     */
    public void setModel(Map<Integer, String> positions, int selectedPositionId) {
        // Both lists are cleared before refilling, so calling setModel again replaces the old
        // model instead of appending to it.
        mPositionIds.clear();
        mPositionNames.clear();
        for (Map.Entry<Integer, String> entry : positions.entrySet()) {
            mPositionIds.add(entry.getKey());
            mPositionNames.add(entry.getValue());
        }
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, mPositionNames));
        // The int is boxed, so indexOf compares Integer values. An id that is not in the map gives
        // -1, and then nothing is ticked.
        int selectedIndex = mPositionIds.indexOf(selectedPositionId);
        if (selectedIndex >= 0) {
            mListView.setItemChecked(selectedIndex, true);
        }
        // A new model hides any status left over from an earlier deletion.
        mStateText.setVisibility(View.GONE);
    }

    public void setOperationDelegate(OperationDelegate operationDelegate) {
        mOperationDelegate = operationDelegate;
    }

    public void showLoading(List<String> deletingNames) {
        showState(R.string.player_position_deleting, deletingNames);
        // Save stays disabled while a deletion runs, so the delegate cannot be called twice for
        // it.
        mSaveButton.setEnabled(false);
    }

    /**
     * Save is not re-enabled here, so after a successful deletion the dialog offers only Cancel.
     */
    public void showSuccess(List<String> deletedNames) {
        showState(R.string.player_position_delete_succeed, deletedNames);
    }

    public void showFailed(List<String> failedNames) {
        showState(R.string.player_position_delete_failed, failedNames);
        // Re-enabled after a failure so the user can retry.
        mSaveButton.setEnabled(true);
    }

    private void showState(int formatRes, List<String> names) {
        mStateText.setVisibility(View.VISIBLE);
        // The names are joined into the format string's one argument. Example: ["A", "B"] becomes
        // "A, B".
        mStateText.setText(getContext().getString(formatRes, TextUtils.join(", ", names)));
    }
}
