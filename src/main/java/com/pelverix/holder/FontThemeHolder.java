package com.pelverix.holder;

/** Whether a colour theme in the reader's theme grid is the chosen one. */
public class FontThemeHolder {
    /**
     * Only this holder's mark changes; keeping a single checked theme across the grid is up to the
     * caller.
     */
    private boolean checked;

    public FontThemeHolder(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
