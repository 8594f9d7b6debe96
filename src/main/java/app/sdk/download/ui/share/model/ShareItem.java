/*
 * Plain model of one shareable entry behind ItemAdapter: the nested Builder fills the fields and
 * the getters return them as stored. After building, only status and title can change, through the
 * two interface setters. enabled defaults to true and selected to false; the other fields start
 * null or 0. summary, payload, json and extras have no setter here, so they stay null unless a
 * subclass or same-package code assigns them.
 */
package app.sdk.download.ui.share.model;

import app.sdk.download.core.api.model.ItemAdapter;

import org.json.JSONObject;

/**
 * Model đại diện cho một mục chia sẻ.
 */
public class ShareItem implements ItemAdapter {

    protected String title;
    protected String path;
    protected String icon;
    protected String summary;
    protected String mimeType;
    protected String subtitle;
    protected String url;
    protected String iconUrl;
    protected String category;
    protected boolean enabled = true;
    protected boolean selected = false;
    protected int status;
    /**
     * Marked transient, so Java serialization leaves it out and a deserialized item has payload
     * null.
     */
    protected transient Object payload;
    protected JSONObject json;
    protected JSONObject extras;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public JSONObject getExtras() {
        return extras;
    }

    /**
     * Together with setTitle, this is the only mutator on a built item; the other fields are fixed
     * once build() returns.
     */
    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /** Builder cho ShareItem. */
    public static final class Builder {
        /**
         * The builder owns one item from the start and build() returns that same object, so
         * setters called after build() change the returned item.
         */
        ShareItem item = new ShareItem();

        public Builder setStatus(int status) {
            item.status = status;
            return this;
        }

        public ShareItem build() {
            return item;
        }

        public Builder setSubtitle(String subtitle) {
            item.subtitle = subtitle;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            item.iconUrl = iconUrl;
            return this;
        }

        public Builder setCategory(String category) {
            item.category = category;
            return this;
        }

        public Builder setPath(String path) {
            item.path = path;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            item.enabled = enabled;
            return this;
        }

        public Builder setIcon(String icon) {
            item.icon = icon;
            return this;
        }

        /**
         * The parameter named type is written to mimeType, which getMimeType returns.
         */
        public Builder setMimeType(String type) {
            item.mimeType = type;
            return this;
        }

        public Builder setSelected(boolean selected) {
            item.selected = selected;
            return this;
        }

        public Builder setUrl(String url) {
            item.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            item.title = title;
            return this;
        }

        /**
         * Both deprecated setters ignore their argument and return the builder unchanged, so calls
         * to them still compile but change nothing.
         */
        @Deprecated
        public Builder setLegacyFlag(boolean value) {
            return this;
        }

        @Deprecated
        public Builder setLegacyTitle(String legacyTitle) {
            return this;
        }
    }
}
