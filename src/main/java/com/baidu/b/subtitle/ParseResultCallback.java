/*
 * Forwards a parse task's resulting subtitle path, with the source file given at construction, to
 * SubtitleLoader.handleResult.
 */
package com.baidu.b.subtitle;

class ParseResultCallback implements ParseTask.Callback<String> {
    final SubtitleLoader loader;
    final String srcFile;

    ParseResultCallback(SubtitleLoader loader, String srcFile) {
        this.loader = loader;
        this.srcFile = srcFile;
    }

    @Override
    public void onResult(String subPath) {
        SubtitleLoader.handleResult(this.loader, subPath, this.srcFile);
    }
}
