/*
 * Deprecated ShareSettings with fixed answers: setters discard their input, resume, verify,
 * compress and silent report true, background, wifi-only and foreground report false, and timeout
 * and retry count are both 0.
 */
package app.download.model;

@Deprecated
public class NoOpDownloadSettings implements ShareSettings {

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public boolean isBackground() {
        return false;
    }

    @Override
    public boolean isWifiOnly() {
        return false;
    }

    @Override
    public boolean isResumeSupported() {
        return true;
    }

    @Override
    public boolean isVerify() {
        return true;
    }

    @Override
    public boolean isCompress() {
        return true;
    }



    @Override
    public boolean isSilent() {
        return true;
    }

    /**
     * Stays 0 even after setTimeout, which stores nothing.
     */
    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public boolean isForeground() {
        return false;
    }

    @Override
    public void setTimeout(int seconds){

    }

    @Override
    public int getRetryCount() {
        return 0;
    }


    @Override
    public void setRetryCount(int count) {

    }
}
