/*
 * Forwards a fetch task's resulting subtitle path, with the source file given at construction, to
 * SubtitleLoader.handleResult.
 */
package com.baidu.b.subtitle;

class FetchResultCallback implements FetchTask.Callback<String> {
    final SubtitleLoader loader;
    final String srcFile;

    FetchResultCallback(SubtitleLoader loader, String srcFile) {
        this.loader = loader;
        this.srcFile = srcFile;
    }

    @Override
    public void onResult(String subPath) {
        SubtitleLoader.handleResult(this.loader, subPath, this.srcFile);
    }
}
