/*
 * Mutable holder for one app listing, pairing text fields and a download URL with an Android
 * Drawable icon; every field is read and written through a plain getter and setter with no checks.
 */
package com.zenronex.ikk.bean;

import android.graphics.drawable.Drawable;

public class AppEntry {

    private int id;
    private String name;

    private String packageName;

    private String summary;

    private String downloadUrl;

    private String label;

    /**
     * A Drawable is a live Android object and this class does not implement Serializable, so
     * unlike ClassInfo or Course an entry cannot be written out by Java serialization.
     */
    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
