/*
 * Deprecated DownloadTaskInfoBase implementation that stores task fields filled from a nested
 * Builder and returns them from its getters. setStatus and setErrorMessage discard their argument,
 * the two JSON getters return null, and getFlags returns 0.
 */
package app.download.model;

import org.json.JSONObject;

/**
 * 下载任务实现类
 */
@Deprecated
public class DownloadTaskInfoImpl implements DownloadTaskInfoBase {
    private String name;
    private boolean resumable;
    private String url;
    private String savePath;
    private String mimeType;
    private String fileName;
    private String tempName;
    private String etag;
    private String md5;
    private String description;
    private String title;
    /**
     * Untyped payload returned as-is by getExtra; no copy is made.
     */
    private Object extra;
    private boolean overwrite;
    /**
     * The notify and visible flags are stored but no getter in this class returns them.
     */
    private boolean notify;
    private boolean visible;
    private String packageName;
    private String appName;

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getTempName() {
        return tempName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public boolean isOverwrite() {
        return overwrite;
    }


    /**
     * Leaves every field at its default: null for strings and extra, false for every boolean.
     */
    public DownloadTaskInfoImpl() {
    }

    /**
     * Copies each of the seventeen builder fields one-to-one; the builder itself is not retained,
     * so later changes to it do not reach this object, though extra still refers to the same
     * object.
     */
    private DownloadTaskInfoImpl(Builder builder) {
        name = builder.name;
        resumable = builder.resumable;
        url = builder.url;
        savePath = builder.savePath;
        mimeType = builder.mimeType;
        fileName = builder.fileName;
        tempName = builder.tempName;
        etag = builder.etag;
        md5 = builder.md5;
        description = builder.description;
        title = builder.title;
        extra = builder.extra;
        overwrite = builder.overwrite;
        notify = builder.notify;
        visible = builder.visible;
        packageName = builder.packageName;
        appName = builder.appName;
    }

    /**
     * No field stores the status, so the value is dropped.
     */
    @Override
    public void setStatus(int status) {

    }

    /**
     * The message is dropped; no field keeps an error message.
     */
    @Override
    public void setErrorMessage(String message) {

    }

    @Override
    public String getMd5() {
        return null;
    }

    /**
     * Reports no flags, whatever fields are set.
     */
    @Override
    public int getFlags() {
        return 0;
    }


    /**
     * {@code DownloadTaskInfoImpl} builder static inner class.
     */
    public static final class Builder {
        /**
         * Fields mirror the outer class one-for-one, so adding a field means adding it here and in
         * the private constructor.
         */
        private String name;
        private boolean resumable;
        private String url;
        private String savePath;
        private String mimeType;
        private String fileName;
        private String tempName;
        private String etag;
        private String md5;
        private String description;
        private String title;
        private Object extra;
        private boolean overwrite;
        private boolean notify;
        private boolean visible;
        private String packageName;
        private String appName;

        public Builder() {
        }



        /**
         * Returns a {@code DownloadTaskInfoImpl} built from the fields of this builder.
         *
         * @return a {@code DownloadTaskInfoImpl} built with parameters of this {@code
         *     DownloadTaskInfoImpl.Builder}
         */
        public DownloadTaskInfoImpl build() {
            // Each call makes a new instance from the builder's current values.
            return new DownloadTaskInfoImpl(this);
        }
    }

    /**
     * Returns null, so callers must cope with a missing config object.
     */
    @Override
    public JSONObject getConfigJson() {
        return null;
    }

    /**
     * Likewise null, regardless of the extra field.
     */
    @Override
    public JSONObject getExtraJson() {
        return null;
    }





}
