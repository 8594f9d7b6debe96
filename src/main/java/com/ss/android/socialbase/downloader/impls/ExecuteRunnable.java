package com.ss.android.socialbase.downloader.impls;

/** Runs the pending work of the callback's download handler. */
class ExecuteRunnable implements Runnable {

    final HandlerCallback callback;

    ExecuteRunnable(HandlerCallback outer) {
        this.callback = outer;
    }

    @Override
    public void run() {
        // Catches and prints any exception so it does not propagate to the executor's worker
        // thread.
        try {
            callback.handler.processPending();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
