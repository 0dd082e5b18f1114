/*
 * Callback notified with the full current text whenever it changes.
 */
package cn.obrinex.kznk.callback;

public interface TextListener {
    void onTextChanged(String text);
}
