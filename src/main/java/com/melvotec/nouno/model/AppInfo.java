/*
 * Mutable holder for one installed application's details. AppUtils.loadInstalledApps fills it
 * field by field, and other code reads it back through the getters. The selected, checked and
 * expanded flags start false and are set afterwards.
 */
package com.melvotec.nouno.model;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    private String appName;
    private String packageName;
    private String permissions;
    private String className;

    private String size;
    private boolean system;
    private String sourceDir;
    private boolean selected;
    private Drawable icon;
    private boolean checked;
    private boolean expanded;

    public void setIcon(final Drawable icon) {
        this.icon = icon;
    }

    public void setPermissions(final String permissions) {
        this.permissions = permissions;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(final String value) {
        this.packageName = value;
    }

    public void setSystemApp(final boolean value) {
        this.system = value;
    }

    /**
     * The label is stored in appName. It is also the sort key for AppUtils' name comparator and
     * the file name that AppUtils.exportApk writes.
     */
    public String getLabel() {
        return this.appName;
    }

    public void setLabel(final String label) {
        this.appName = label;
    }

    /**
     * Path to the installed package file, which exportApk copies from.
     */
    public String getSourcePath() {
        return this.sourceDir;
    }

    public void setSourcePath(final String value) {
        this.sourceDir = value;
    }

    /**
     * The size is kept as already formatted text, so it cannot be compared or summed as a number.
     */
    public String getSize() {
        return this.size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isSystemApp() {
        return this.system;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
