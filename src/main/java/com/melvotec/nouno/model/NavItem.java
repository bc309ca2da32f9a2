/*
 * Pairs a drawer row's title with its icon resource id. The no-argument constructor leaves the
 * title null and the id 0.
 */
package com.melvotec.nouno.model;

public class NavItem {
    private String title;
    private int iconResId;

    public NavItem() {
        super();
    }

    public NavItem(String label, int iconId) {
        this.title = label;
        this.iconResId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
