// Stand-in for Android-PickerView (com.bigkoo.pickerview): a bottom dialog with linked option wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * Shows one wheel per column in a dialog at the bottom of the screen. The second column's options
 * follow the first one's choice (options2Items.get(first index)). Submit reports the chosen
 * indexes through the builder's listener.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mBuilder;
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private Dialog mDialog;
    private NumberPicker mWheel1;
    private NumberPicker mWheel2;
    private View mSubmitView;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
    }

    public void show() {
        if (mDialog == null) {
            // A Dialog is always used here, while the real picker by default attaches its view to
            // the activity's decor view and uses a dialog only when set up as one.
            mDialog = new Dialog(mBuilder.context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(createContentView());
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Reports the wheels' current indexes to the listener; a column that is not shown reports 0.
     */
    public void returnData() {
        if (mBuilder.optionsSelectListener == null) {
            return;
        }
        int option1 = mWheel1 == null ? 0 : mWheel1.getValue();
        int option2 = mWheel2 == null ? 0 : mWheel2.getValue();
        // Only two columns exist here, so the third index is always 0, whereas the real picker
        // also supports a third column.
        mBuilder.optionsSelectListener.onOptionsSelect(option1, option2, 0, mSubmitView);
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(mBuilder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        if (mBuilder.layoutRes != 0) {
            View custom = LayoutInflater.from(mBuilder.context).inflate(mBuilder.layoutRes, root, false);
            root.addView(custom);
            if (mBuilder.customListener != null) {
                mBuilder.customListener.customLayout(custom);
            }
        } else {
            root.addView(createButtonBar());
        }

        LinearLayout wheels = new LinearLayout(mBuilder.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (mOptions1Items != null && !mOptions1Items.isEmpty()) {
            mWheel1 = new NumberPicker(mBuilder.context);
            mWheel1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setWheelItems(mWheel1, mOptions1Items, mBuilder.option1);
            wheels.addView(mWheel1);
            if (mOptions2Items != null) {
                mWheel2 = new NumberPicker(mBuilder.context);
                mWheel2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                setWheelItems(mWheel2, secondColumn(mWheel1.getValue()), mBuilder.option2);
                wheels.addView(mWheel2);
                mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setWheelItems(mWheel2, secondColumn(newVal), mWheel2.getValue());
                    }
                });
            }
        }
        return root;
    }

    private View createButtonBar() {
        LinearLayout bar = new LinearLayout(mBuilder.context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (12 * mBuilder.context.getResources().getDisplayMetrics().density);
        TextView cancel = new TextView(mBuilder.context);
        cancel.setText(mBuilder.textContentCancel == null ? "Cancel" : mBuilder.textContentCancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = new TextView(mBuilder.context);
        submit.setText(mBuilder.textContentConfirm == null ? "OK" : mBuilder.textContentConfirm);
        submit.setPadding(padding, padding, padding, padding);
        submit.setGravity(Gravity.END);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        mSubmitView = submit;
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    private List<T> secondColumn(int option1) {
        if (mOptions2Items == null || option1 < 0 || option1 >= mOptions2Items.size()) {
            return null;
        }
        return mOptions2Items.get(option1);
    }

    /**
     * Shows items by their text; the selection is kept within the new range.
     */
    private static <E> void setWheelItems(NumberPicker wheel, List<E> items, int selected) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        for (int i = 0; i < texts.length; i++) {
            // Items are shown by String.valueOf only, while the real wheel uses
            // getPickerViewText() for items that implement the library's IPickerViewData.
            texts[i] = i < count ? String.valueOf(items.get(i)) : "";
        }
        // The old texts must go first, since NumberPicker checks them against the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }
}
