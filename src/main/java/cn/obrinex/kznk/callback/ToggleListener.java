/*
 * Callback notified with the new on/off state after a toggle.
 */
package cn.obrinex.kznk.callback;

public interface ToggleListener {
    void onToggled(boolean toggled);
}
