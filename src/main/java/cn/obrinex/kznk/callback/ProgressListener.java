/*
 * Callback that receives the current progress as a single integer value.
 */
package cn.obrinex.kznk.callback;

public interface ProgressListener {
    void onProgress(int current);
}
