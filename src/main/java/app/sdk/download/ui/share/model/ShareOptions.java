/*
 * Holds share settings behind ShareSettings: the nested Builder fills one instance and the getters
 * return the fields as stored. showProgress, closeOnFinish, notify and copyLink default to true;
 * the other flags start false, style and mode start at 0, and extra starts null. After building,
 * only style, mode and closeOnFinish can change, through the three interface setters.
 */
package app.sdk.download.ui.share.model;

import app.sdk.download.core.api.model.ShareSettings;

/**
 * Model chứa các tham số cấu hình chia sẻ.
 */
public class ShareOptions implements ShareSettings {

    protected int mode;
    protected boolean showDialog;
    protected boolean useWifi;
    protected boolean allowCancel;
    protected boolean keepOpen;
    protected boolean showProgress = true;
    protected boolean closeOnFinish = true;
    protected boolean notify = true;
    protected boolean copyLink = true;
    protected int style;
    protected Object extra;

    @Override
    public boolean isAllowCancel() {
        return allowCancel;
    }

    @Override
    public boolean isShowProgress() {
        return showProgress;
    }

    @Override
    public boolean isNotify() {
        return notify;
    }

    @Override
    public boolean isCopyLink() {
        return copyLink;
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public boolean isCloseOnFinish() {
        return closeOnFinish;
    }

    @Override
    public boolean isUseWifi() {
        return useWifi;
    }

    @Override
    public boolean isShowDialog() {
        return showDialog;
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setCloseOnFinish(boolean close) {
        this.closeOnFinish = close;
    }

    /** Builder cho ShareOptions. */
    public static final class Builder {
        /**
         * build() returns this same instance rather than a copy, so later builder calls still
         * change it.
         */
        ShareOptions options = new ShareOptions();

        public Builder setMode(int mode) {
            options.mode = mode;
            return this;
        }

        public ShareOptions build() {
            return options;
        }

        public Builder setShowDialog(boolean value) {
            options.showDialog = value;
            return this;
        }

        public Builder setShowProgress(boolean value) {
            options.showProgress = value;
            return this;
        }

        public Builder setCopyLink(boolean value) {
            options.copyLink = value;
            return this;
        }

        public Builder setNotify(boolean value) {
            options.notify = value;
            return this;
        }

        /**
         * Does nothing with the value; the builder is returned unchanged.
         */
        @Deprecated
        public Builder setLegacyFlag(boolean value) {
            // Không còn tác dụng.
            return this;
        }

        /**
         * Unlike setLegacyFlag, this deprecated setter still stores its argument in extra.
         */
        @Deprecated
        public Builder setExtra(Object extra) {
            options.extra = extra;
            return this;
        }

        public Builder setAllowCancel(boolean allow) {
            options.allowCancel = allow;
            return this;
        }

        public Builder setStyle(int style) {
            options.style = style;
            return this;
        }

        public Builder setKeepOpen(boolean keepOpen) {
            options.keepOpen = keepOpen;
            return this;
        }
    }
}
