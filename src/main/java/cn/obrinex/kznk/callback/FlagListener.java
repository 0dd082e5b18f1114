/*
 * Callback invoked with the new boolean value when something is toggled.
 */
package cn.obrinex.kznk.callback;

public interface FlagListener {
    void onToggle(boolean flag);
}
