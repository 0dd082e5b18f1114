/*
 * Stand-in for the Baidu cyberplayer's parser factory: type 0 is SubRip, type 1 is ASS/SSA.
 */
package com.baidu.cyberplayer.internal;

public class SubtitleParserFactory {
    private static final SubtitleParserFactory INSTANCE = new SubtitleParserFactory();

    public static SubtitleParserFactory getInstance() {
        return INSTANCE;
    }

    public SubtitleParser createParser(int type) {
        return new SubtitleParser(type);
    }
}
