/*
 * Stand-in for AjaxCallBack of afinal, which no registry serves: what a request reports to its
 * owner, on the main thread. The owner overrides the reports it wants.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Bytes received so far of count; only sent while the total length is known. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when no answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
