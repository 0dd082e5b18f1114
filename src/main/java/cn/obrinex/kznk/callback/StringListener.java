/*
 * Callback that hands back a single string value to the caller.
 */
package cn.obrinex.kznk.callback;

public interface StringListener {
    void onText(String value);
}
