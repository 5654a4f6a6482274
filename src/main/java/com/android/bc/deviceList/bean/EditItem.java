/*
 * Holds the settings of one text-input row: a tag, a title, a hint, an optional suffix, and flags
 * for background opacity, a full-width bottom line, password entry and locked editing. The row
 * uses the remote_edit layout and an EditItemHolder. Tag and title are fixed once built, while
 * hint, suffix, bottom line and the edit lock have setters.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.EditItemHolder;

public class EditItem implements Viewable {
    /**
     * isPassword stays false unless the six-argument constructor sets it. inputText is never set
     * by this class, so it is null until assigned from outside.
     */
    public boolean isPassword;
    public String inputText;
    private String tag;
    private String title;
    private String hint;
    /**
     * Null until setSuffix is called, as no constructor takes it.
     */
    private String suffix;
    private boolean bgOpaque;
    private boolean bottomLineFill;
    /**
     * False until setForbidEdit(true) is called.
     */
    private boolean isForbidEdit;

    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
    }

    public EditItem(String tag, String title, boolean bgOpaque, boolean bottomLineFill, String hint, boolean isPassword) {
        this.tag = tag;
        this.title = title;
        this.bgOpaque = bgOpaque;
        this.bottomLineFill = bottomLineFill;
        this.hint = hint;
        this.isPassword = isPassword;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_edit;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View itemView) {
        if (layoutID == layoutID()) {
            return new EditItemHolder(itemView);
        }
        return null;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public boolean isBgOpaque() {
        return bgOpaque;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isForbidEdit() {
        return isForbidEdit;
    }

    public void setForbidEdit(boolean forbidEdit) {
        isForbidEdit = forbidEdit;
    }
}
