/*
 * Stand-in for TTAdSdk of the Pangle (Bytedance) ad SDK, which no registry serves.
 * It hands out the one ad manager; no ad is ever served.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
