/*
 * Holds the display data of one read-menu entry: four strings (title, subtitle, author, summary),
 * a selected flag, a visible flag and a progress number, each read and written only through its
 * getter and setter.
 */
package com.nornenix.bookread.view.menu;

public class ReadMenuItemInfo {
    /**
     * Text fields start as empty strings, not null, so a fresh item can be shown at once; the
     * setters store whatever they get, null included.
     */
    private String author = "";
    private boolean selected;
    private String subtitle = "";
    private String summary = "";
    private String title = "";
    private boolean visible;
    /**
     * Stays -1 until setProgress is called; both flags start false.
     */
    private int progress = -1;

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getSummary() {
        return this.summary;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAuthor() {
        return this.author;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
