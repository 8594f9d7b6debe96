/*
 * Controls playback: it reports the playing or paused state, pauses, resumes, reads and sets the
 * position, and runs a check.
 */
package app.download.callback2;

public interface UpDownView {
    boolean isPlaying();
    void pause();
    boolean isPaused();
    void resume();
    long getPosition();
    void setPosition(long position);
    boolean check(int request, String message, boolean success, long duration);

}
