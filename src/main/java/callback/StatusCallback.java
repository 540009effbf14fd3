/*
 * Callback receiving an integer status, a finished flag and the status text.
 */
package callback;

public interface StatusCallback {
    void onStatus(int status, boolean isFinished, String statusStr);
}
