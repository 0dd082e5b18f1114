/*
 * Callback that reports success or failure together with a message string.
 */
package cn.obrinex.kznk.callback;

public interface BooleanMessageListener {
    void onResult(boolean success, String message);
}
