/*
 * Callback receiving progress positions with codes, and error codes with messages.
 */
package BelviLin;

public interface StatusListener {

    void onProgress(final long position, final int code);

    void onError(final int code, final String message);
}
