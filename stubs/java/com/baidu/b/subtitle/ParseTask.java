/*
 * Stand-in for the Baidu player's obfuscated subtitle parse task (com.baidu.b.subtitle): only the
 * callback type that ParseResultCallback implements.
 */
package com.baidu.b.subtitle;

final class ParseTask {
    interface Callback<T> {
        void onResult(T result);
    }
}
