/*
 * Carries the loaded data of type T together with details of the request it came from.
 */
package com.sdk.component.image.loader;

import com.sdk.component.image.loader.request.ImageRequest;

import java.util.Map;

public class LoadResult<T> {

    private T data;

    private String url;

    /**
     * 图像变换
     */
    private String transform;

    private Map<String, String> headers;

    /**
     * 是否可缓存
     */
    private boolean isCacheable;

    /**
     * 加载的资源来自硬盘
     */
    private boolean isDiskCache;

    /**
     * 宽
     */
    private int width;

    /**
     * 高
     */
    private int height;

    /**
     * Copies the url, transform, size and disk-cache flag from the request and returns this for
     * chaining. The headers and cacheable flag keep their previous values.
     */
    public LoadResult populate(ImageRequest request, T data) {
        this.data = data;
        this.url = request.getUrl();
        this.transform = request.getTransform();
        this.height = request.getHeight();
        this.width = request.getWidth();
        this.isDiskCache = request.isDiskCache();
        return this;
    }

    /**
     * Sets the headers and cacheable flag first, then delegates to populate for the request
     * fields.
     */
    public LoadResult populateWithHeaders(ImageRequest request, T data, Map<String, String> headers, boolean cacheable) {
        this.headers = headers;
        this.isCacheable = cacheable;
        return populate(request, data);
    }

    public T getData() {
        return data;
    }
}
