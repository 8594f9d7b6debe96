/*
 * Fills the gift banner's two text lines with the sender's name and a "tipped 《book title》" line,
 * one second after playback starts.
 */
package com.nornenix.app.base;

class GiftNameRunnable implements Runnable {

    final GiftSvgaCallback callback;

    GiftNameRunnable(GiftSvgaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.mGiveText1.setText(callback.gift.UserName);
        callback.activity.mGiveText2.setText("打赏《" + callback.gift.BookName + "》");
    }

}
