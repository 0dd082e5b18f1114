/*
 * Callback that delivers a pair of string values in one call.
 */
package cn.obrinex.kznk.callback;

public interface StringPairListener {
    void onValue(String first, String second);
}
