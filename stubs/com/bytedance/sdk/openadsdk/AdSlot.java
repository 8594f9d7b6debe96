/*
 * Stand-in for AdSlot of the Pangle (Bytedance) ad SDK, which no registry serves.
 * It holds the ad position and the accepted image size of a request.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String codeId;
    private final int imageWidth;
    private final int imageHeight;

    AdSlot(String codeId, int imageWidth, int imageHeight) {
        this.codeId = codeId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public static class Builder {
        private String codeId;
        private int imageWidth;
        private int imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, imageWidth, imageHeight);
        }
    }
}
