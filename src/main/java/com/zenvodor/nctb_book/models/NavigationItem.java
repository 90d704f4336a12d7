/*
 * Holds one label and one drawable resource id, both set by the constructor and only read
 * afterwards; LauncherActivity builds five of them and NavigationAdapter reads them back.
 */
package com.zenvodor.nctb_book.models;

/**
 * One entry of the launcher's navigation row: its title and the drawable shown above it.
 */
public class NavigationItem {
    private String title;
    private int iconResId;

    public NavigationItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
