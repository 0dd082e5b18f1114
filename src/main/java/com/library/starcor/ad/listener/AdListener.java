/*
 * Ad event callbacks: most events pass an STCAdAction, while pause, resume and stop pass nothing.
 */
package com.library.starcor.ad.listener;

public interface AdListener {

    /**
     * Error codes and close codes both use the values 1 to 3, so a code has meaning only together
     * with the callback that delivered it.
     */
    int ERROR_CODE_NET = 1;
    int ERROR_CODE_RESOURCE = 2;
    int ERROR_CODE_DECODE = 3;        // 素材解析失败

    int CLOSE_CODE_USER = 1;          // 用户主动关闭
    int CLOSE_CODE_COMPLETE = 2;      // 素材播放完成
    int CLOSE_CODE_ERROR = 3;         // 素材播放失败

    void onAdLoad(STCAdAction adAction);     // 素材加载请求成功

    void onAdError(STCAdAction adAction, int errorCode); // 素材加载失败

    void onAdShow(STCAdAction adAction); // 素材已展示

    void onAdClose(STCAdAction adAction, int closeCode); // 素材已关闭

    boolean onAdClick(STCAdAction action, String url); // 点击素材执行方法

    void onAdStart(STCAdAction adAction); // 视频播放开始

    void onAdPause(); // 视频播放暂停

    void onAdResume(); // 视频播放恢复

    void onAdStop(); // 视频播放停止

}
