/*
 * Stand-in for the skin changer library's SkinLoadListener (lhl.skinchangerlib): told when loading a
 * skin starts, how far it got, and whether it succeeded or failed (with the reason).
 */
package lhl.skinchangerlib;

public interface SkinLoadListener {
    void onStart();

    void onSuccess();

    void onFailed(String reason);

    void onProgress(int progress);
}
