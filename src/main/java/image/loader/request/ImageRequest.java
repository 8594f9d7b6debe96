/*
 * Builds an image load request and runs it as a queue of steps on a shared executor. The Builder
 * collects url, target view, size, callback and tag, and its into and callback methods construct
 * the request and submit it at once. The constructor seeds the queue with an ArrowDrawable step,
 * and addStep can append more. The worker polls and processes steps in order until the queue
 * empties or the request is canceled, and it reports failures through FailedHandler.
 * CallbackWrapper delivers results: it sets the bitmap on a still-matching view and forwards the
 * callback on the main thread or inline, depending on threadType.
 */
package image.loader.request;

import image.loader.chain.ArrowDrawable;
import image.loader.chain.FailedHandler;
import image.loader.chain.RequestStep;
import image.loader.ImageRequestBuilder;
import image.loader.ImageType;
import image.loader.LoadCallback;
import image.loader.LoadResult;
import image.loader.Marker;
import image.loader.RequestListener2;
import image.loader.ThreadType;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageRequest implements Marker {
  private WeakReference<ImageView> imageViewRef;
  /**
   * Thread-safe FIFO of pending steps; a step appended through addStep runs after those already
   * queued.
   */
  private Queue<RequestStep> requestSteps = new LinkedBlockingQueue<>();
  /**
   * Bound to the main looper, so posted runnables touch the ImageView and the MAIN callback on the
   * UI thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private String url;
  private String key;
  private LoadCallback loadCallback;
  private ImageView.ScaleType scaleType;
  private Bitmap.Config config;
  private ImageType imageType;
  private ThreadType threadType;
  private int width, height;
  /**
   * Assigned by submit; stays null if no executor is available or submission throws.
   */
  Future<?> future;

  private boolean cacheable = true;
  private CacheConfig cacheConfig;

  /**
   * Volatile because the worker loop reads it on the executor thread; once true, the loop stops
   * and addStep rejects new steps.
   */
  private volatile boolean canceled;
  private String tag;
  private boolean fade;

  /**
   * Wraps the caller's callback, which may be null; getLoadCallback hands out this wrapper, so
   * results reported through it get view binding and thread switching.
   */
  private class CallbackWrapper implements LoadCallback {
    private LoadCallback wrapped;

    public CallbackWrapper(LoadCallback wrapped) {
      this.wrapped = wrapped;
    }

    // the view may have been reused for another request meanwhile
    private boolean isTagMatched(ImageView imageView) {
      if (imageView == null) {
        return false;
      }
      // A request without a tag always matches; a tagged one only while the view holds its tag.
      Object tag = imageView.getTag(R.id.dl_image_tag_id);
      return ImageRequest.this.tag == null || ImageRequest.this.tag.equals(tag);
    }

    @Override
    public void onLoaded(final LoadResult loadResult) {
      // The view is held weakly and may be gone; the result is shown only for BITMAP requests on a
      // view that still carries this request's tag.
      final ImageView imageView = imageViewRef.get();
      if (imageView != null && imageType == ImageType.BITMAP && isTagMatched(imageView)) {
        final Bitmap result = (Bitmap) loadResult.getResult();

        // Posting keeps setImageBitmap on the UI thread even when onLoaded runs on the worker.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            imageView.setImageBitmap(result);
          }
        });
      }

      // MAIN, the default, posts the delivery after the view update already queued on the same
      // handler, so the view is set first; other types call the wrapped callback on the current
      // thread.
      if (threadType == ThreadType.MAIN) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (wrapped != null) {
              wrapped.onLoaded(loadResult);
            }
          }
        });
      } else {
        if (wrapped != null) {
          wrapped.onLoaded(loadResult);
        }
      }
    }

    /**
     * Failures leave the view untouched and only forward the callback, using the same thread rule
     * as onLoaded.
     */
    @Override
    public void onFailed(final int code, final String msg, final Throwable throwable) {
      if (threadType == ThreadType.MAIN) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (wrapped != null) {
              wrapped.onFailed(code, msg, throwable);
            }
          }
        });
      } else {
        if (wrapped != null) {
          wrapped.onFailed(code, msg, throwable);
        }
      }
    }
  }

  private RequestListener2 requestListener;

  private ImageRequest(Builder builder) {
    this.url = builder.url;
    // Wrapped even when the builder callback is null, so loadCallback itself is never null.
    this.loadCallback = new CallbackWrapper(builder.callback);
    this.imageViewRef = new WeakReference<ImageView>(builder.imageView);
    cacheConfig = builder.cacheConfig == null ? CacheConfig.defaults() : builder.cacheConfig;
    this.scaleType = builder.scaleType;
    this.config = builder.config;
    this.width = builder.width;
    this.height = builder.height;
    this.imageType = builder.imageType == null ? ImageType.BITMAP : builder.imageType;
    this.threadType = builder.threadType == null ? ThreadType.MAIN : builder.threadType;
    this.requestListener = builder.listener;
    // A null or empty tag leaves tag and key null. Otherwise, a tag such as "avatar_1" is stamped
    // on the view and also becomes the key "avatar_1". This must follow the imageViewRef
    // assignment above, since setTag reads it.
    if (!TextUtils.isEmpty(builder.tag)) {
      setTag(builder.tag);
      setKey(builder.tag);
    }
    this.fade = builder.fade;
    // Every request starts with ArrowDrawable as its first step.
    requestSteps.add(new ArrowDrawable());
  }

  /**
   * Runs FailedHandler against this request, then clears the queue so no queued step remains.
   */
  private void fail(int code, String msg, Throwable throwable) {
    FailedHandler failedHandler = new FailedHandler(code, msg, throwable);
    failedHandler.process(this);
    this.requestSteps.clear();
  }

  /**
   * Returns this even when there is no executor or submission throws; in that case no step runs
   * and no callback fires.
   */
  private Marker submit() {
    try {
      ExecutorService executorService = ItemAdapter.getInstance().getExecutorService();
      if (executorService != null) {
        final ImageRequest request = this;
        future = executorService.submit(new Runnable() {
          @Override
          public void run() {
            try {
              // Each pass polls one step and brackets it with onStepStart and onStepEnd; an empty
              // queue ends the loop, and a cancel between steps stops it early.
              while (!canceled) {
                RequestStep requestStep = requestSteps.poll();
                if (requestStep == null) {
                  break;
                }
                if (requestListener != null) {
                  requestListener.onStepStart(requestStep.getName(), request);
                }
                requestStep.process(request);
                if (requestListener != null) {
                  requestListener.onStepEnd(requestStep.getName(), request);
                }
              }
              // Checked after the loop, so a cancel that lands after the last step still reports
              // code 1003.
              if (canceled) {
                fail(1003, "canceled", null);
              }
            } catch (Throwable throwable) {
              // Any throwable from a step or listener becomes code 2000 with its message; the
              // listener then gets an onStepEnd named "exception" instead of the failed step's own
              // end.
              fail(2000, throwable.getMessage(), throwable);
              if (requestListener != null) {
                requestListener.onStepEnd("exception", request);
              }
            }
          }
        });
      }
    } catch (Exception e) {
      // Errors from getting the executor or submitting are logged and reported, not rethrown.
      Log.e("ImageRequest", e.getMessage());
      DownloadGlobalUtils.reportError(e.getMessage());
    }
    return this;
  }

  /**
   * Once canceled, this returns false without queueing; otherwise it returns the queue's add
   * result.
   */
  public boolean addStep(RequestStep requestStep) {
    if (canceled) {
      return false;
    }
    return this.requestSteps.add(requestStep);
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public CacheConfig getCacheConfig() {
    return cacheConfig;
  }

  public String getUrl() {
    return url;
  }

  public LoadCallback getLoadCallback() {
    return loadCallback;
  }

  public ImageView.ScaleType getScaleType() {
    return scaleType;
  }

  public Bitmap.Config getConfig() {
    return config;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public boolean isCacheable() {
    return cacheable;
  }

  public void setCacheable(boolean cacheable) {
    this.cacheable = cacheable;
  }

  public ImageType getImageType() {
    return imageType;
  }

  public String getTag() {
    return tag;
  }

  /**
   * Stamps the tag on the view under dl_image_tag_id so isTagMatched can later check that the view
   * still belongs to this request; if the view is already collected, only the field is set.
   */
  public void setTag(String tag) {
    if (imageViewRef != null && imageViewRef.get() != null) {
      imageViewRef.get().setTag(R.id.dl_image_tag_id, tag);
    }
    this.tag = tag;
  }

  public boolean isFade() {
    return fade;
  }

  /**
   * into and callback are the terminal calls; each one builds and submits a new request from the
   * current options.
   */
  public static class Builder implements ImageRequestBuilder {
    private String url;
    private ImageView imageView;
    private LoadCallback callback;
    private CacheConfig cacheConfig;
    private int width, height;
    private ImageView.ScaleType scaleType;
    private Bitmap.Config config;
    private ImageType imageType;
    private ThreadType threadType;
    private RequestListener2 listener;
    private String tag;

    private boolean fade;

    @Override
    public ImageRequestBuilder listener(RequestListener2 listener) {
      this.listener = listener;
      return this;
    }

    @Override
    public Marker into(ImageView imageView) {
      // The builder holds the view strongly, but the request keeps only a weak reference to it.
      this.imageView = imageView;
      return new ImageRequest(this).submit();
    }

    @Override
    public Marker callback(LoadCallback callback) {
      // Calling both into and callback on one builder submits two separate requests.
      this.callback = callback;
      return new ImageRequest(this).submit();
    }

    public ImageRequestBuilder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public ImageRequestBuilder tag(String tag) {
      this.tag = tag;
      return this;
    }

    @Override
    public ImageRequestBuilder height(int height) {
      this.height = height;
      return this;
    }

    @Override
    public ImageRequestBuilder width(int width) {
      this.width = width;
      return this;
    }
  }
}
