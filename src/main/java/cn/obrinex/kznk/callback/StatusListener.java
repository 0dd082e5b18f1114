/*
 * Callback with four separate boolean channels; onStatusMessage adds a message string to the
 * status.
 */
package cn.obrinex.kznk.callback;

public interface StatusListener {
    void onStatus(boolean status);

    void onStatusMessage(boolean status, String message);

    void onOption(boolean option);

    void onFlag(boolean flag);
}
