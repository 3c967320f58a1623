/*
 * Receives SDK events as a code, type, status and a data string.
 */
package app.sdk.core.event;

public interface MFEventListener {
    void onEvent(int code, int type, int status, String data);
}
