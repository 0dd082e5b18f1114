/*
 * Stand-in for the Baidu player's obfuscated subtitle loader (com.baidu.b.subtitle): it keeps, per
 * source file, the subtitle path that a fetch or parse handed back.
 */
package com.baidu.b.subtitle;

import java.util.HashMap;
import java.util.Map;

final class SubtitleLoader {
    final Map<String, String> results = new HashMap<>();

    static void handleResult(SubtitleLoader loader, String subPath, String srcFile) {
        loader.results.put(srcFile, subPath);
    }
}
