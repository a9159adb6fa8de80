/*
 * Holds an app's package name, label, icon and numeric type, with no setters. Sorting orders by
 * type ascending and then by label, while equality and hashing use the label alone.
 */
package com.cyrero.movebond.bleTask.notification;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {

    private final String packageName;
    private final String label;
    private final Drawable icon;
    private final int type;

    AppInfo(String packageName, String label, Drawable icon, int type) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int compareTo(AppInfo appInfo) {
        // Type decides first: type 0 sorts before type 1 whatever the labels. Equal types fall
        // back to String order, which is case-sensitive, so "Zoo" sorts before "apple".
        if (this.type < appInfo.type) {
            return -1;
        } else if (this.type > appInfo.type) {
            return 1;
        } else {
            return label.compareTo(appInfo.label);
        }
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        return label.equals(((AppInfo) obj).label);
    }
}
