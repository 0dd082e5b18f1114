/*
 * Stand-in for the Baidu player's obfuscated subtitle fetch task (com.baidu.b.subtitle): only the
 * callback type that FetchResultCallback implements.
 */
package com.baidu.b.subtitle;

final class FetchTask {
    interface Callback<T> {
        void onResult(T result);
    }
}
