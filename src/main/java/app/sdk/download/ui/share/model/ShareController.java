/*
 * Holds the fields of one download task and exposes them through the DownloadTaskInfo getters,
 * each of which returns its field as stored. Code outside the package and subclasses gets
 * instances from the nested Builder, which writes the fields directly. A few fluent setters on the
 * class itself can change values after building. Fields that are never assigned keep their
 * declared defaults: pending, shareable, deletable, allowShare and autoShare start true,
 * threadCount starts at 2 and sortOrder at 1, and references start null. isConfigEnabled is the
 * only method that computes anything, reading settings from the extra JSON and checking the remark
 * against them.
 */
package app.sdk.download.ui.share.model;

import app.sdk.download.base.common.json.ConfigReader;
import app.sdk.download.base.common.task.DownloadTaskRecord;
import app.sdk.download.core.api.callback.ShareProvider;
import app.sdk.download.core.api.callback.ShareStatus;
import app.sdk.download.core.api.model.DownloadTaskInfo;
import app.sdk.download.core.api.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Data holder for a download task, filled through {@link Builder}.
 */
public class ShareController implements DownloadTaskInfo {

	/**
	 * Starts true, so a built task counts as pending until Builder.setPending(false) is called.
	 */
	protected boolean pending = true;

	protected ShareStatus status;

	protected String sourceUrl;

	protected String shareUrl;

	protected String sharedTitle;

	protected String sharedText;

	protected String displayTitle;

	protected String displayName;

	protected String localPath;

	protected String mimeType;

	protected long createdAt;

	protected long updatedAt;

	protected long totalSize;

	protected boolean shareable = true;

	protected boolean deletable = true;

	protected boolean visible;

	protected boolean allowShare = true;

	protected String thumbnail;

	protected String remark;

	protected String shareId;

	protected JSONObject extra;

	protected int priority;

	protected boolean keepRecord;

	protected String shareTarget;

	protected JSONObject metadata;

	protected String note;

	/**
	 * Starts at 2, and this class has no setter for it, so getThreadCount returns 2 unless a
	 * subclass or same-package code assigns the field.
	 */
	protected int threadCount = 2;

	protected boolean resumable;

	protected boolean autoShare = true;

	protected int retryCount;

	/**
	 * Starts at 1 rather than 0; only the instance setter setSortOrder changes it, since the
	 * Builder has no matching method.
	 */
	protected int sortOrder = 1;

	protected List<String> tags;

	protected List<String> categories;

	protected Map<String, String> headers;

	protected DownloadTaskRecord record;

	protected boolean hidden = false;

	protected ShareProvider provider;

	/**
	 * Protected, so code outside the package reaches an instance only through Builder or a
	 * subclass.
	 */
	protected ShareController() {
	}

	@Override
	public String getSourceUrl() {
		return sourceUrl;
	}

	@Override
	public String getShareUrl() {
		return shareUrl;
	}

	@Override
	public String getSharedTitle() {
		return sharedTitle;
	}

	@Override
	public String getSharedText() {
		return sharedText;
	}

	@Override
	public String getDisplayTitle() {
		return displayTitle;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getLocalPath() {
		return localPath;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public long getCreatedAt() {
		return createdAt;
	}

	@Override
	public long getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public boolean isShareable() {
		return shareable;
	}

	@Override
	public boolean isDeletable() {
		return deletable;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isAllowShare() {
		return allowShare;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public String getRemark() {
		return remark;
	}

	@Override
	public String getShareId() {
		return shareId;
	}

	@Override
	public JSONObject getExtra() {
		return extra;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean isKeepRecord() {
		return keepRecord;
	}

	@Override
	public String getShareTarget() {
		return shareTarget;
	}

	@Override
	public JSONObject getMetadata() {
		return metadata;
	}

	@Override
	public String getNote() {
		return note;
	}

	@Override
	public int getThreadCount() {
		return threadCount;
	}

	@Override
	public boolean isResumable() {
		return resumable;
	}

	@Override
	public boolean isAutoShare() {
		return autoShare;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public ShareStatus getStatus() {
		return status;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public ShareProvider getProvider() {
		return provider;
	}

	@Override
	public DownloadTaskRecord getRecord() {
		return record;
	}

	@Override
	public List<String> getCategories() {
		return categories;
	}

	@Override
	public List<String> getTags() {
		return tags;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * These instance setters return this so changes can be chained after build(); setUpdatedAt
	 * below returns void and so ends a chain.
	 */
	public ShareController setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	public ShareController setSharedText(String sharedText) {
		this.sharedText = sharedText;
		return this;
	}

	public ShareController setSharedTitle(String sharedTitle) {
		this.sharedTitle = sharedTitle;
		return this;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public ShareController setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
		return this;
	}

	public ShareController setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
		return this;
	}

	/**
	 * Meets the interface's setter by delegating to setSourceUrl, returning this same instance
	 * typed as DownloadTaskInfo.
	 */
	@Override
	public DownloadTaskInfo setSource(String sourceUrl) {
		return setSourceUrl(sourceUrl);
	}

	/**
	 * Checks the remark against the settings read from the extra JSON.
	 */
	@Override
	public boolean isConfigEnabled() {
		// The extra field is passed as held, and this class has no setter for it, so whatever
		// subclass or same-package code stored there, possibly null, decides the settings.
		JSONObject settings = ConfigReader.readSettings(getExtra());
		// The remark set through Builder.setRemark is the value checked, so the result changes
		// when either the remark or the extra JSON changes.
		return JsonUtils.checkOption(settings, getRemark());
	}

	public static final class Builder {
		/**
		 * One instance is created with the builder and build() hands back that same object, not a
		 * copy, so setters called after build() change the returned task and repeated build()
		 * calls return the same object.
		 */
		ShareController share = new ShareController();

		public Builder setStatus(ShareStatus status) {
			share.status = status;
			return this;
		}

		@Deprecated
		public Builder setLegacyCreatedAt(long createdAt) {
			return setCreatedAt(createdAt);
		}

		public Builder setPending(boolean pending) {
			share.pending = pending;
			return this;
		}

		public ShareController build() {
			return share;
		}

		public Builder setSharedTitle(String sharedTitle) {
			share.sharedTitle = sharedTitle;
			return this;
		}

		public Builder setSharedText(String sharedText) {
			share.sharedText = sharedText;
			return this;
		}

		public Builder setDisplayTitle(String displayTitle) {
			share.displayTitle = displayTitle;
			return this;
		}

		public Builder setUpdatedAt(long updatedAt) {
			share.updatedAt = updatedAt;
			return this;
		}

		public Builder setCreatedAt(long createdAt) {
			share.createdAt = createdAt;
			return this;
		}

		public Builder setDeletable(boolean deletable) {
			share.deletable = deletable;
			return this;
		}

		public Builder setVisible(boolean visible) {
			share.visible = visible;
			return this;
		}

		public Builder setThumbnail(String thumbnail) {
			share.thumbnail = thumbnail;
			return this;
		}

		public Builder setRemark(String remark) {
			share.remark = remark;
			return this;
		}

		public Builder setShareUrl(String shareUrl) {
			share.shareUrl = shareUrl;
			return this;
		}

		public Builder setRetryCount(int retryCount) {
			share.retryCount = retryCount;
			return this;
		}

		public Builder setRecord(DownloadTaskRecord record) {
			share.record = record;
			return this;
		}

		public Builder setMetadata(JSONObject metadata) {
			share.metadata = metadata;
			return this;
		}

		public Builder setShareTarget(String shareTarget) {
			share.shareTarget = shareTarget;
			return this;
		}

		public Builder setKeepRecord(boolean keepRecord) {
			share.keepRecord = keepRecord;
			return this;
		}

		public Builder setPriority(int priority) {
			share.priority = priority;
			return this;
		}

	}
}
