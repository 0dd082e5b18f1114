/*
 * Stand-in for Umeng push's UTrack (com.umeng.message): the callback of alias calls.
 */
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
