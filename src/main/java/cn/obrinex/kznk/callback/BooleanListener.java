/*
 * Callback that carries a single success flag for the outcome of an operation.
 */
package cn.obrinex.kznk.callback;

public interface BooleanListener {
    void onResult(boolean success);
}
