/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player): there is no native player
 * here, so loading its libraries and profiling do nothing. The video view hands an instance to its
 * listeners as the player that reports.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {

    /**
     * Takes any Object; ijkplayer's takes an IjkLibLoader.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
