/*
 * Callback that delivers two strings and an integer in one call.
 */
package cn.obrinex.kznk.callback;

public interface StringPairIntListener {
    void onValue(String first, String second, int number);
}
